package com.syvinor.shake.internal

import android.util.Log
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import java.io.File

/**
 * Writes activity history events to a log file
 */
internal class ActivityHistoryLogger(
    private val logWriter: FileTextStore
) : UseCase<ActivityHistoryLogger.Params?, Unit>() {

    /**
     * Failures from formatting or writing are logged at debug level and never thrown to the
     * caller.
     */
    override fun execute(params: Params?) {
        try {
            // Without params, the path falls back to an empty string and the event list to an
            // empty list.
            val filePath = params?.filePath ?: ""
            val data = params?.data ?: ArrayList()

            val formatEvents = formatEvents(data)
            val file = File(filePath)
            logWriter.write(formatEvents, file)
        } catch (e: Exception) {
            Log.d("Shake", "Failed to write activity history log", e)
        }
    }

    /**
     * Format events together into single String so they can be set in the log file
     */
    private fun formatEvents(events: List<ActivityHistoryEvent>): String {
        var result = ""

        // Consecutive events are compared pairwise. When the event type changes, a blank line is
        // written before the newer event. The previous event is looked up by index, not the text.
        events.forEachIndexed { index, event ->
            if (index > 0 && events[index - 1].activityHistoryEventType != event.activityHistoryEventType) {
                result += "\n"
            }

            result += "${event.format()}\n"
        }

        return result
    }

    data class Params(
        val filePath: String,
        val data: List<ActivityHistoryEvent>
    )

    /** What the activity history's export calls: writes the events at once. */
    fun write(params: Params) = execute(params)

    companion object {
        /** The params for writing the events to the file at filePath. */
        fun WriteParams(filePath: String, data: List<ActivityHistoryEvent>) = Params(filePath, data)
    }

}
