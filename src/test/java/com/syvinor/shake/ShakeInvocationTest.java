/*
 * Covers the two ways the SDK opens its report screen on its own. One is shaking the device,
 * simulated with Robolectric's sensor manager. The other is tapping the floating report button
 * found in the host window. Both tests check that the started intent names ShakeActivity.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.syvinor.shake.internal.ShakeButtonOwner;
import com.syvinor.shake.ui.ShakeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeInvocationTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @After
    public void tearDown() {
        // The report configuration is shared through Shake, so the floating button would stay on
        // for later tests unless it is turned off here.
        Shake.getReportConfiguration().setShowFloatingReportButton(false);
    }

    @Test
    public void shakingTheDeviceOpensTheReportScreenButHoldingItStillDoesNot() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) shake.app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before Shake.start, so the accelerometer already exists when the SDK starts.
        sensors.addSensor(accelerometer);
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();

        // Sensor timestamps are in nanoseconds. Readings start at 1 s and are 200 ms apart, so the
        // ten still readings span 1.8 s.
        long time = 1_000_000_000L;
        for (int i = 0; i < 10; i++) {
            // Near rest: 9.8 m/s² of gravity on z, with x flickering between 0 and 0.1.
            sensors.sendSensorEventToListeners(reading(accelerometer, time, i % 2 == 0 ? 0.1f : 0f, 0f, 9.8f));
            time += 200_000_000L;
        }
        // One sharp reading: sqrt(20² + 15² + 3²) = sqrt(634) ≈ 25.2 m/s², about 2.6 times the
        // resting 9.8.
        sensors.sendSensorEventToListeners(reading(accelerometer, time, 20f, 15f, -3f));

        Intent opened = shake.nextStartedActivity();
        assertNotNull(opened);
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("shakeScreen", -1));
        // After 300 ms and a looper run, the host must not have started any further screen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shake.host()).getNextStartedActivity());
    }

    @Test
    public void tappingTheFloatingButtonOpensTheReportScreen() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        Shake.getReportConfiguration().setShowFloatingReportButton(true);
        shake.openHost();

        // The button is found by its type under the host's decor view, taking the first match in
        // depth-first order.
        View button = ShakeHost.findAll(shake.host().getWindow().getDecorView(), ShakeButtonOwner.class)
                .stream().findFirst().orElse(null);
        assertNotNull(button);
        button.performClick();

        Intent opened = shake.nextStartedActivity();
        assertNotNull(opened);
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static android.hardware.SensorEvent reading(Sensor sensor, long timestamp, float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp)
                .setValues(new float[] {x, y, z}).build();
    }
}
