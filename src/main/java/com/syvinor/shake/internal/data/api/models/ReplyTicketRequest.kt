package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson sends the reply with the JSON names ticket_id, ticket_type and message; every field may be
 * null.
 */
data class ReplyTicketRequest(

@SerializedName(value = "ticket_id")
@Expose
var ticketId: String? = null,

@SerializedName(value = "ticket_type")
@Expose
var ticketType: String? = null,

@SerializedName(value = "message")
@Expose
var message: String? = null,

)
