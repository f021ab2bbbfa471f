package com.syvinor.shake.internal

internal class ReportInfoLoader(
    private val mode: Int,
    private val enabled: Boolean,
    private val store: ShakeReportCreator
) {
    suspend fun run(): String? {
        // When disabled, nothing is captured and null is returned.
        if (!enabled) {
            return null
        }
        return when (mode) {
            // Mode 0 captures the screen; any other mode waits for the recording.
            0 -> store.captureScreen()
            else -> store.awaitRecording()
        }
    }
}
