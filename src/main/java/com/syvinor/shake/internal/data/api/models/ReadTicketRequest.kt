package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson writes this body with the JSON names ticket_id and ticket_type; null fields stay null until
 * set.
 */
data class ReadTicketRequest(

    @SerializedName(value = "ticket_id")
    @Expose
    var ticketId: String? = null,

    @SerializedName(value = "ticket_type")
    @Expose
    var ticketType: String? = null,

    )
