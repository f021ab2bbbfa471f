package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson leaves either list null when its key is absent from the body, so callers must handle null
 * as well as empty lists.
 */
data class FetchTicketsResponse(

    @SerializedName(value = "users")
    @Expose
    var participants: List<ApiChatParticipant>? = null,

    @SerializedName(value = "tickets")
    @Expose
    var tickets: List<ApiTicket>? = null,

    )
