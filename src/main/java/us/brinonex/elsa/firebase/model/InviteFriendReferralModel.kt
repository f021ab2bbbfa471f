package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, so missing keys keep them. Numbers fall back to 0, text to empty, and
 * content to an empty list, unless the JSON sends null.
 */
data class InviteFriendReferralModel(
    @SerializedName("feature")
    val feature: String = "",
    @SerializedName("initial_shown")
    val initialShown: Int = 0,
    @SerializedName("mod")
    val mod: Int = 0,
    @SerializedName("repeated")
    val repeated: Int = 0,
    @SerializedName("user_type")
    val userType: String = "",
    @SerializedName("gift_image")
    val giftImage: String = "",
    @SerializedName("content")
    val content: List<ReferralContent>? = ArrayList()
)
