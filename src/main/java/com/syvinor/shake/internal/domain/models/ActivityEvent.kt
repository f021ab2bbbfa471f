/*
 * An activity history entry of type view_controller_history naming an activity and a method, both
 * empty by default.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ActivityEvent : ActivityHistoryEvent(EventType.VIEW_CONTROLLER_HISTORY) {
    @Expose
    @SerializedName("activity")
    var activity: String = ""

    @Expose
    @SerializedName("method")
    var method: String = ""
}
