package com.syvinor.shake.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvinor.shake.internal.data.db.models.activityHistory.DbActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.ActivityHistory
import com.syvinor.shake.internal.domain.models.ActivityHistoryEvent
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.domain.models.CustomLogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent

/**
 * Rebuilds an ActivityHistory from stored rows. Each row's type string picks the model class its
 * JSON data is parsed into.
 */
class ActivityHistoryTracker(private val database: ShakeDao) {

    private val gson: Gson = GsonBuilder().serializeNulls().create()

    private fun buildHistoryEvents(): MutableList<ActivityHistoryEvent> {
        val activityEventList = mutableListOf<ActivityHistoryEvent>()
        try {
            val events = database.getActivityHistory()
            for (event in events) {
                // The type must equal EventType.toString() exactly. Rows with any other type are
                // skipped without logging.
                when {
                    event.type == ActivityHistoryEvent.EventType.NETWORK_REQUEST.toString() -> {
                        val networkRequest = parseEvent(event, NetworkRequest::class.java)
                        if (networkRequest != null) {
                            activityEventList.add(networkRequest)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.NOTIFICATION.toString() -> {
                        val notificationEvent =
                            parseEvent(event, NotificationEventResource::class.java)
                        if (notificationEvent != null) {
                            activityEventList.add(notificationEvent)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.CONSOLE_LOG.toString() -> {
                        val consoleLogEvent = parseEvent(event, ConsoleLogEvent::class.java)
                        if (consoleLogEvent != null) {
                            activityEventList.add(consoleLogEvent)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.LOG.toString() -> {
                        val logEvent = parseEvent(event, CustomLogEvent::class.java)
                        if (logEvent != null) {
                            activityEventList.add(logEvent)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.VIEW_CONTROLLER_HISTORY.toString() -> {
                        val viewControllerHistoryEvent =
                            parseEvent(event, ActivityEvent::class.java)
                        if (viewControllerHistoryEvent != null) {
                            activityEventList.add(viewControllerHistoryEvent)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.SYSTEM.toString() -> {
                        val systemEvent = parseEvent(event, SystemEvent::class.java)
                        if (systemEvent != null) {
                            activityEventList.add(systemEvent)
                        }
                    }
                    event.type == ActivityHistoryEvent.EventType.TOUCH.toString() -> {
                        val touchEvent = parseEvent(event, TouchEvent::class.java)
                        if (touchEvent != null) {
                            activityEventList.add(touchEvent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to create activity history list.", e)
        }

        return activityEventList
    }

    /** The activity history for a report, built from the stored events. */
    fun getHistory(): ActivityHistory = buildActivityHistory()

    fun buildActivityHistory(): ActivityHistory {
        val activityHistory = ActivityHistory()
        val activityHistoryEvents = buildHistoryEvents()

        for (event in activityHistoryEvents) {
            // Each cast assumes the parsed object's activityHistoryEventType matches the class
            // chosen from the row type. Otherwise it throws ClassCastException here, outside any
            // catch.
            when (event.activityHistoryEventType) {
                ActivityHistoryEvent.EventType.LOG -> activityHistory.logEvents.add(event as CustomLogEvent)
                ActivityHistoryEvent.EventType.CONSOLE_LOG -> activityHistory.consoleLogEvents.add(event as ConsoleLogEvent)
                ActivityHistoryEvent.EventType.NOTIFICATION -> activityHistory.notificationEvents.add(event as NotificationEventResource)
                ActivityHistoryEvent.EventType.NETWORK_REQUEST -> activityHistory.networkRequests.add(event as NetworkRequest)
                ActivityHistoryEvent.EventType.SYSTEM -> activityHistory.systemEvents.add(event as SystemEvent)
                ActivityHistoryEvent.EventType.TOUCH -> activityHistory.touchEvents.add(event as TouchEvent)
                ActivityHistoryEvent.EventType.VIEW_CONTROLLER_HISTORY -> activityHistory.activityEvents.add(event as ActivityEvent)
                else -> {}
            }
        }

        return activityHistory
    }

    /**
     * Any failure returns null, so one malformed row drops only itself. This includes bad JSON,
     * and null data whose null result fails the non-null cast.
     */
    private fun parseEvent(event: DbActivityHistoryEvent, type: Class<*>): ActivityHistoryEvent? {
        try {
            return gson.fromJson(event.data, type) as ActivityHistoryEvent
        } catch (e: Exception) {
        }
        return null
    }
}
