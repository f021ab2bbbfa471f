/*
 * Base of every history entry: the subclass passes its EventType, whose lowercase value fills the
 * serialized type, and all entries share a timestamp string. format turns any entry into one text
 * line.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of the activity history; type names the kind in the stored and sent JSON.
 */
abstract class ActivityHistoryEvent(
    @Transient
    val activityHistoryEventType: EventType
) : Serializable {
    @Expose
    @SerializedName("type")
    var type: String = activityHistoryEventType.toString()

    @Expose
    @SerializedName("timestamp")
    var timestamp: String = ""

    /**
     * One line of an exported activity log: the time, then the event as it is sent.
     */
    fun format(): String =
        "$timestamp " + GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this)

    enum class EventType(private val value: String) {
        TOUCH("touch"),
        NETWORK_REQUEST("network_request"),
        SYSTEM("system"),
        VIEW_CONTROLLER_HISTORY("view_controller_history"),
        NOTIFICATION("notification"),
        LOG("log"),
        CONSOLE_LOG("console_log");

        // Overridden so type holds the lowercase value, not the constant name.
        override fun toString(): String = value
    }
}
