package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when a key is absent; a JSON null yields null. headerImage defaults to null,
 * unlike the other strings.
 */
data class RaffleModel(
    @SerializedName("draw_id")
    val drawId: String? = "",
    @SerializedName("user_ticket_count")
    val userTicketCount: Int? = 0,
    @SerializedName("ticket_count")
    val ticketCount: Int? = 0,
    @SerializedName("prize_details_url")
    val prizeDetailsUrl: String? = "",
    @SerializedName("share_feature_id")
    val shareFeatureId: String? = "",
    @SerializedName("share_task_image")
    val shareTaskImage: String? = "",
    @SerializedName("invite_feature_id")
    val inviteFeatureId: String? = "",
    @SerializedName("invite_task_image")
    val inviteTaskImage: String? = "",
    @SerializedName("tasks")
    val tasks: ArrayList<RaffleTasks>? = ArrayList(),
    @SerializedName("header_image")
    val headerImage: String? = null,
    @SerializedName("contents")
    val contents: ArrayList<RaffleContent>? = ArrayList()
)
