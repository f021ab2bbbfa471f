/*
 * A log history entry carrying a message and a LogLevel from the public API, INFO unless set.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.LogLevel

class CustomLogEvent : ActivityHistoryEvent(EventType.LOG) {
    @Expose
    @SerializedName("level")
    var level: LogLevel = LogLevel.INFO

    @Expose
    @SerializedName("message")
    var message: String = ""
}
