/*
 * Watches the accelerometer while a host activity is in the foreground and starts the report flow
 * when the device is shaken. attachToActivity keeps a weak reference to the activity in
 * ShakeButtonHolder, refreshes the floating button and registers for sensor events.
 * resetForActivity and closeDialogs undo this for one activity only. The listening flag makes sure
 * registerListener and unregisterListener each run once per start and stop. onSensorChanged
 * compares samples at least 100 ms apart against the configured threshold. Once a shake is
 * accepted, further shakes are ignored for one second.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEvent
import com.syvinor.shake.ShakeScreen
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Holds the SDK's invocations on the foreground activity: it listens to the accelerometer for a
 * shake and keeps the floating button on the activity's window.
 */
internal class ShakePromptController(
    private val sensorRegistry: SensorRegistry,
    private val screenProvider: ScreenProvider,
    private val featureFlagProvider: FeatureFlagProvider,
    private val shakeReportOpener: ShakeReportOpener,
    private val buttonHolder: ShakeButtonHolder,
    private val buttonController: ShakeButtonController,
) : SensorEventSink {

    /**
     * Set only after a successful registerListener, so a missing accelerometer leaves it false and
     * a later start tries again.
     */
    private var listening = false
    /**
     * Milliseconds of the sample kept as the baseline; 0 means there is none yet, and the next
     * event only seeds it.
     */
    private var lastUpdate = 0L
    /**
     * Time of the last accepted shake, used to ignore shakes closer than SHAKE_PAUSE_MS to it.
     */
    private var lastShake = 0L
    /**
     * The last baseline axis values; only their sum is compared against the next sample.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    /**
     * If ActivityUtils.isOutsideShakeScreens is false for this activity, the held reference, the
     * button and the listener are all left unchanged.
     */
    fun attachToActivity(activity: Activity) {
        if (!ActivityUtils.isOutsideShakeScreens(activity)) return
        buttonHolder.setContextRef(WeakReference(activity))
        buttonController.updateButton()
        startListening()
    }

    /** What a crash dialog's choice calls to bring the prompt back to its screen. */
    fun attach(activity: Activity) = attachToActivity(activity)

    /**
     * Listening always stops, but the button is hidden only when the held reference is this
     * activity, so a late reset from an activity that was replaced leaves the new one's button
     * alone.
     */
    fun resetForActivity(activity: Activity) {
        stopListening()
        if (ShakeButtonHolder.getContextRef(buttonHolder)?.get() === activity) {
            buttonController.hideButton()
        }
    }

    /**
     * Unlike resetForActivity, this also drops the reference and leaves the sensor listener
     * running.
     */
    fun closeDialogs(activity: Activity) {
        if (ShakeButtonHolder.getContextRef(buttonHolder)?.get() === activity) {
            buttonController.hideButton()
            buttonHolder.setContextRef(null)
        }
    }

    /**
     * Applies a changed configuration to the activity in the foreground.
     */
    fun onConfigurationChanged() {
        // Stopping first clears the flag, so startListening re-reads the shake settings and
        // re-registers with a fresh baseline.
        val activity = screenProvider.activity ?: return
        if (!ActivityUtils.isOutsideShakeScreens(activity)) return
        buttonController.updateButton()
        stopListening()
        startListening()
    }

    private fun startListening() {
        // Called again while already registered, this does nothing; with shake invocation off,
        // nothing is registered.
        if (listening || !isShakeInvocationOn()) return
        val sensor = sensorRegistry.getSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        lastUpdate = 0L
        sensorRegistry.registerListener(this, sensor)
        listening = true
    }

    private fun stopListening() {
        if (!listening) return
        sensorRegistry.unregisterListener(this)
        listening = false
    }

    private fun isShakeInvocationOn(): Boolean =
        ShakeGlobals.isShakeEnabled() && ShakeGlobals.getGlobalConfig().isInvokeShakeOnShakeDeviceEvent

    override fun onSensorChanged(event: SensorEvent) {
        // SensorEvent timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds.
        val now = event.timestamp / 1_000_000
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // The first event after a start has no baseline to compare with, so it only records one.
        if (lastUpdate == 0L) {
            lastUpdate = now
            lastX = x
            lastY = y
            lastZ = z
            return
        }
        val elapsed = now - lastUpdate
        // Events under 100 ms apart are dropped without moving the baseline, so the elapsed time
        // builds up until a sample counts.
        if (elapsed < SAMPLE_INTERVAL_MS) return

        // For example, if the axis sum goes from 9.8 to 14.8 over 100 ms, the speed is 5 / 100 *
        // 10000 = 500, which then has to exceed shakingThreshold.
        val speed = abs(x + y + z - lastX - lastY - lastZ) / elapsed * 10000
        lastUpdate = now
        lastX = x
        lastY = y
        lastZ = z

        // The comparison is strict, so a speed equal to the threshold does not count as a shake.
        if (speed > ShakeGlobals.getGlobalConfig().shakingThreshold && now - lastShake > SHAKE_PAUSE_MS) {
            lastShake = now
            onShake()
        }
    }

    /**
     * Accuracy changes are ignored; every sample is used as it comes.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    private fun onShake() {
        // The settings are checked again because they can change while the listener stays
        // registered.
        if (!isShakeInvocationOn() || screenProvider.isExcludedScreen()) return
        Logger.log("Shake invocation")
        // A screen override replaces the capture: HOME resets the report state, CHAT reloads
        // reports, and any other value captures and opens a report.
        when (featureFlagProvider.getScreenOverride()) {
            ShakeScreen.HOME -> shakeReportOpener.resetReportState()
            ShakeScreen.CHAT -> shakeReportOpener.reloadReports()
            else -> shakeReportOpener.captureAndOpen(
                ShakeGlobals.getGlobalConfig().isScreenshotIncluded, featureFlagProvider.isVideoEnabled(), true
            )
        }
    }

    private companion object {
        const val SAMPLE_INTERVAL_MS = 100L
        const val SHAKE_PAUSE_MS = 1000L
    }
}
