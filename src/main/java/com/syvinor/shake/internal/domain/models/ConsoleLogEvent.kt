/*
 * A console_log history entry: a message with its ConsoleLogType level, DEBUG by default and
 * written by Gson as the constant name.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConsoleLogEvent : ActivityHistoryEvent(EventType.CONSOLE_LOG) {
    @Expose
    @SerializedName("level")
    var level: ConsoleLogType = ConsoleLogType.DEBUG

    @Expose
    @SerializedName("message")
    var message: String = ""
}
