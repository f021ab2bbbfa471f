package com.syvinor.shake.internal

import com.syvinor.shake.ShakeScreen

internal class ScreenshotInvocationHandler(
    private val featureFlagProvider: FeatureFlagProvider,
    private val shakeReportOpener: ShakeReportOpener
) {

    /**
     * Opens Shake after a screenshot, on the configured screen, if screenshot invocation is enabled.
     */
    fun onScreenshotInvocation() {
        // When screenshot invocation is off, the call does nothing.
        if(featureFlagProvider.isScreenshotEnabled()) {
            Logger.log("Screenshot invocation")
            // HOME clears earlier report data, CHAT keeps it, and any other value captures a new
            // report.
            when (featureFlagProvider.getScreenOverride()) {
                ShakeScreen.HOME -> {
                    shakeReportOpener.resetReportState()
                }
                ShakeScreen.CHAT -> {
                    shakeReportOpener.reloadReports()
                }
                else -> {
                    val recordScreen = featureFlagProvider.isVideoEnabled()
                    shakeReportOpener.captureAndOpen(true, recordScreen, true)
                }
            }
        }
    }
}
