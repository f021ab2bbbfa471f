package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Holds the report, screenshot path, video path and message flag of a single invocation.
 * Can be cleared with [reset] between invocations.
 */
data class ShakeInvocationData(
    var shakeReport: ShakeReport? = null,
    var screenshotPath: String? = null,
    var videoPath: String? = null,
    var isShowMessage: Boolean = false
) {
    /**
     * Restores every field to its constructor default so no report, screenshot or video leaks into
     * the next invocation.
     */
    fun reset() {
        shakeReport = null
        screenshotPath = null
        videoPath = null
        isShowMessage = false
    }

    /**
     * Ends the invocation; showMessage tells the host screen to confirm that the report was sent.
     */
    fun close(showMessage: Boolean) {
        isShowMessage = showMessage
    }

    /** The invocation's report, and setters for its video, screenshot and report. */
    val report: ShakeReport?
        get() = shakeReport

    fun setVideo(video: String?) {
        videoPath = video
    }

    fun setScreenshot(screenshot: String?) {
        screenshotPath = screenshot
    }

    fun setReport(report: ShakeReport?) {
        shakeReport = report
    }
}
