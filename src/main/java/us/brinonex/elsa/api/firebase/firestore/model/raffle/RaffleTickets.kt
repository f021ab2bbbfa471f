package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * A missing "tickets" key can still deserialize to null under Gson.
 */
data class RaffleTickets(
    @SerializedName("tickets") val tickets: List<String>? = ArrayList(),
)
