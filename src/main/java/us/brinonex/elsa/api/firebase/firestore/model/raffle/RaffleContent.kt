package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * Kotlin gives this class a no-arg constructor, so defaults cover keys missing from the JSON. An
 * explicit JSON null still overrides them.
 */
data class RaffleContent(
    @SerializedName("lang")
    val lang: String? = "",
    @SerializedName("screen_title")
    val screenTitle: String? = "",
    @SerializedName("screen_subtitle")
    val screenSubTitle: String? = "",
    @SerializedName("share_email_subject")
    val shareEmailSubject: String? = "",
    @SerializedName("share_prefill_text")
    val shareText: String? = "",
    @SerializedName("invite_email_subject")
    val inviteEmailSubject: String? = "",
    @SerializedName("invite_prefill_text")
    val inviteText: String? = "",
    @SerializedName("win_steps")
    val winSteps: ArrayList<RafflePWModel>? = ArrayList(),
    @SerializedName("prizes")
    val prizes: ArrayList<RafflePWModel>? = ArrayList()
)
