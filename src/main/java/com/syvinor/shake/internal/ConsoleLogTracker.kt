package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ConsoleLogType

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.text.Regex

/**
 * Reads console output on an IO coroutine and stores parsed entries through the DAO.
 */
internal class ConsoleLogTracker(private val database: ShakeDao) {

    private val scope = CoroutineScope(Dispatchers.IO)
    private var logJob: Job? = null
    private var process: Process? = null
    private var running = false

    /**
     * Groups: timestamp without year, two numeric ids, level letter, tag, message.
     */
    private val logPattern =
        Regex("""(\d{2}-\d{2} \d{2}:\d{2}:\d{2}\.\d{3})\s+(\d+)\s+(\d+)\s+([VDIWEF])\s+(.*?):\s+(.*)""")

    fun start() {
        // Repeated start calls are ignored while a reader is running.
        if (running) {
            return
        }

        running = true
        logJob = scope.launch(
            block = LogReaderCoroutine(this)
        )
    }

    fun stop() {
        if (!running) {
            return
        }

        running = false

        try {
            logJob?.cancel()
            logJob = null

            // Destroying the process ends the blocking read that cancelling the job alone may not
            // interrupt.
            process?.destroy()
            process = null
        } catch (ex: Exception) {
            DebugModeLogger.error("Failed to stop console logs tracker", ex)
        }
    }

    private fun parseLogTimestamp(timestamp: String): String {
        // The log timestamp has no year, so the current year is assumed; entries from a previous
        // year get the wrong date.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val timestampString = "$year-$timestamp"

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }

        // An unparseable timestamp yields an empty string rather than an exception.
        val date = dateFormatter.parse(timestampString) ?: return ""

        return DateUtils.formatTimestamp(date.time)
    }

    /**
     * F and any unknown level fall back to DEBUG.
     */
    private fun toConsoleLogType(logLevel: String): ConsoleLogType {
        return when (logLevel) {
            "V" -> ConsoleLogType.VERBOSE
            "D" -> ConsoleLogType.DEBUG
            "I" -> ConsoleLogType.INFO
            "W" -> ConsoleLogType.WARNING
            "E" -> ConsoleLogType.ERROR
            else -> ConsoleLogType.DEBUG
        }
    }
}
