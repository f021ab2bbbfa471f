package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave fields null despite defaults, so treat null ticketCount or isCompleted as absent.
 */
data class RaffleTasks(
    @SerializedName("task_type") val taskType: String? = "",
    @SerializedName("value") val value: Int? = 0,
    @SerializedName("ticket_count") val ticketCount: Int? = 0,
    @SerializedName("is_completed") val isCompleted: Boolean? = false,
)
