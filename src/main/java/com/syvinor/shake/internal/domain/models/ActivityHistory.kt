/*
 * Seven mutable lists, one per event kind, each written under its own JSON key; every list starts
 * empty, so a kind with no events serializes as an empty array rather than null.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The recorded events of a report, one list a kind.
 */
class ActivityHistory : Serializable {
    @Expose
    @SerializedName("touch_events")
    var touchEvents: MutableList<TouchEvent> = mutableListOf()

    @Expose
    @SerializedName("network_requests")
    var networkRequests: MutableList<NetworkRequest> = mutableListOf()

    @Expose
    @SerializedName("system_events")
    var systemEvents: MutableList<SystemEvent> = mutableListOf()

    @Expose
    @SerializedName("activity_events")
    var activityEvents: MutableList<ActivityEvent> = mutableListOf()

    @Expose
    @SerializedName("notification_events")
    var notificationEvents: MutableList<NotificationEventResource> = mutableListOf()

    @Expose
    @SerializedName("custom_logs")
    var logEvents: MutableList<CustomLogEvent> = mutableListOf()

    @Expose
    @SerializedName("console_logs")
    var consoleLogEvents: MutableList<ConsoleLogEvent> = mutableListOf()

    /**
     * Appends in call order with no duplicate check; in the code shown only touch events have such
     * a helper, other lists are reached through their properties.
     */
    fun addTouchEvent(event: TouchEvent) {
        touchEvents.add(event)
    }
}
