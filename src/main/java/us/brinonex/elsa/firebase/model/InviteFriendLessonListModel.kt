package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * These defaults apply only when Kotlin builds the object; Gson bypasses them on parse.
 */
data class InviteFriendLessonListModel(
    @SerializedName("flag_popup")
    val flagPopup: Boolean = false,
    @SerializedName("flag_invite")
    val flagInvite: Boolean = false,
    @SerializedName("reward_id")
    val rewardId: String = "credit",
    @SerializedName("is_voucher")
    val isVoucher: Boolean = false,
    @SerializedName("special_offer_url")
    val specialOfferUrl: String = "",
    @SerializedName("contents")
    val contents: List<InviteFriendPaywallContent> = arrayListOf()
)
