/*
 * A notification history entry with an optional title and description, both null until set.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationEventResource : ActivityHistoryEvent(EventType.NOTIFICATION) {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null
}
