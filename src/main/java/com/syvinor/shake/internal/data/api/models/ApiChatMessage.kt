package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these from the API field names. A missing "is_read" leaves the message unread.
 */
data class ApiChatMessage(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("created")
    var created: String? = null,
    @Expose
    @SerializedName("user_id")
    var userId: String? = null,
    @Expose
    @SerializedName("message")
    var message: String? = null,
    @Expose
    @SerializedName("is_read")
    var isRead: Boolean = false
)
