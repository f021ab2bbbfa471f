/*
 * Answers feature questions from ShakeGlobals, ServiceLocator and ReportUploadManager at call
 * time. Nothing is cached, so each call sees current values. Several methods are plain aliases of
 * others, and flags read from the global config are false whenever no config is set.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeScreen

/**
 * The switches that decide which parts of the SDK may run, read from its globals.
 */
internal class FeatureFlagProvider {
    fun isReportingEnabled(): Boolean = ShakeGlobals.isReportingEnabled()

    fun isEnabled(): Boolean = isReportingEnabled()

    /**
     * Either an invalid API key or an archived app is enough to restrict.
     */
    fun isRestricted(): Boolean = ShakeGlobals.isApiKeyInvalid() || ShakeGlobals.isAppArchived()

    fun isRecordingEnabled(): Boolean = ShakeGlobals.isRecording()

    /**
     * Comparing with true turns a missing config or a null value into false.
     */
    fun isAutoRecordingEnabled(): Boolean = ShakeGlobals.getGlobalConfig()?.isAutoVideoRecording == true

    /**
     * isCustomShakeUi and isHostUiEnabled always return false.
     */
    fun isCustomShakeUi(): Boolean = false

    fun isHostUiEnabled(): Boolean = false

    fun isUserFeedbackEnabled(): Boolean = ShakeGlobals.isReportingEnabled()

    fun isActivityHistoryEnabled(): Boolean = ShakeGlobals.getGlobalConfig()?.isEnableActivityHistory == true

    fun isActivityLoggingEnabled(): Boolean = isActivityHistoryEnabled()

    /**
     * Needs reporting on and no restriction, since isUserFeedbackEnabled reads the same reporting
     * flag.
     */
    fun shouldShowCrashDialog(): Boolean = isUserFeedbackEnabled() && !isRestricted()

    fun isReportSending(): Boolean = ServiceLocator.getInvocationData()?.shakeReport?.userReported == true

    /**
     * True while ReportUploadManager counts at least one report.
     */
    fun isReportUploading(): Boolean = ReportUploadManager.getReportCount(ShakeGlobals.getApplication()) > 0

    fun isScreenshotEnabled(): Boolean = ShakeGlobals.getGlobalConfig()?.isInvokeShakeOnScreenshot == true

    fun getScreenOverride(): ShakeScreen? = ShakeGlobals.getGlobalConfig()?.defaultScreen

    fun getCurrentScreen(): ShakeScreen? = getScreenOverride()

    fun isVideoEnabled(): Boolean = ServiceLocator.getScreenRecordingLauncher()?.isRecordingServiceRunning() == true

    fun isRecordingActive(): Boolean = isVideoEnabled()

    /**
     * True only when recording is on and auto recording is off. With both on and reporting
     * enabled, canAttachBottom is true instead.
     */
    fun isInAppRecordingEnabled(): Boolean = isRecordingEnabled() && !isAutoRecordingEnabled()

    fun canAttachTop(): Boolean = isReportingEnabled() && ShakeGlobals.getGlobalConfig()?.isShowFloatingReportButton == true

    fun canAttachBottom(): Boolean = isReportingEnabled() && isRecordingEnabled() && isAutoRecordingEnabled()

    fun canAttachSide(): Boolean = isReportingEnabled() && ShakeGlobals.getGlobalConfig()?.isInvokeShakeOnRightEdgePan == true

    fun canAttachScreen(): Boolean = ShakeGlobals.getGlobalConfig()?.isScreenshotIncluded == true
}
