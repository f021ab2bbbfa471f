/*
 * A system history entry: a description and a state, both plain strings defaulting to empty.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SystemEvent : ActivityHistoryEvent(EventType.SYSTEM) {
    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("state")
    var state: String = ""
}
