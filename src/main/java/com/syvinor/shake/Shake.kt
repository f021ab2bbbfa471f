/*
 * start must run first: it fills ShakeGlobals with the application, key, app id and platform info,
 * initialises ServiceLocator and turns reporting on. Every other call reaches its service through
 * ServiceLocator with a null-checked call, so before start, or when a service is absent, it
 * silently does nothing.
 */
package com.syvinor.shake

import android.app.Application
import com.syvinor.shake.chat.UnreadChatMessagesListener
import com.syvinor.shake.report.ShakeReportData
import com.syvinor.shake.internal.ReportStore
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeGlobals

/**
 * What a host app calls: start the SDK from its Application, then configure it.
 */
object Shake {
    /**
     * Reported as the version in ShakeInfo.
     */
    private const val SDK_VERSION = "1.0"

    @JvmStatic
    @JvmOverloads
    fun start(application: Application, apiKey: String, appId: String? = null) {
        ShakeGlobals.setApplication(application)
        ShakeGlobals.setApiKey(apiKey)
        // Without an app id, the package name serves as one.
        ShakeGlobals.setAppId(appId ?: application.packageName)
        ShakeGlobals.setInfo(ShakeInfo("Android", SDK_VERSION))
        ServiceLocator.init(application)
        // Reporting is enabled last, once ServiceLocator has been initialised.
        ShakeGlobals.setReportingEnabled(true)
    }

    /**
     * Opens the new ticket screen, with a screenshot of the current screen when the report
     * configuration includes one.
     */
    @JvmStatic
    fun show() {
        // False when no recording launcher is available.
        val recording = ServiceLocator.getScreenRecordingLauncher()?.isRecordingServiceRunning() == true
        ServiceLocator.getShakeReportOpener()?.captureAndOpen(
            ShakeGlobals.getGlobalConfig().isScreenshotIncluded, recording, true
        )
    }

    /**
     * Files the host attaches to every report opened from now on.
     */
    @JvmStatic
    fun setShakeReportData(data: ShakeReportData?) {
        ReportStore.setReportData(data)
    }

    /**
     * Sends a report without opening the SDK's screens.
     */
    @JvmStatic
    fun silentReport(description: String?, data: ShakeReportData?, configuration: ShakeReportConfiguration?) {
        // Data given here is sent alongside the data stored by setShakeReportData, not instead of
        // it.
        ServiceLocator.getReportSubmitter()?.sendReport(description, data, ReportStore.getReportData(), configuration)
    }

    /**
     * Registers the host's user, so tickets carry the user's id and replies reach the user.
     */
    @JvmStatic
    fun registerUser(userId: String?) {
        ServiceLocator.getUserUseCaseExecutor()?.registerUser(userId)
    }

    @JvmStatic
    fun unregisterUser() {
        ServiceLocator.getUserUseCaseExecutor()?.unregisterUser()
    }

    @JvmStatic
    fun getReportConfiguration(): ShakeGlobalReportConfiguration = ShakeGlobals.getGlobalConfig()

    @JvmStatic
    fun setUnreadChatMessagesListener(listener: UnreadChatMessagesListener?) {
        ShakeGlobals.setUnreadListener(listener)
    }
}
