/*
 * Gson model of the reply for one ticket: its id and a read flag, each null when the JSON leaves
 * it out.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReadTicketResponse(

    @SerializedName(value = "ticket_id")
    @Expose
    var ticketId: String? = null,

    @SerializedName(value = "read")
    @Expose
    var read: Boolean? = null,

    )
