package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "created" value maps to time and "screenshot_url" to screenshot. Messages stay null, not
 * empty, when the field is absent.
 */
data class ApiTicket(
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("screenshot_url")
    var screenshot: String? = null,
    @Expose
    @SerializedName("created")
    var time: String? = null,
    @Expose
    @SerializedName("title")
    var title: String? = null,
    @Expose
    @SerializedName("type")
    var type: String? = null,
    @Expose
    @SerializedName("messages")
    var messages: MutableList<ApiChatMessage>? = null
)
