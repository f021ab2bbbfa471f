package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Each text defaults to an empty string, so a missing key gives "" rather than null.
 */
data class ProPopupBenefit(
    @SerializedName("benefit_feature")
    val benefitFeature: String = "",
    @SerializedName("benefit_pro")
    val benefitPro: String = "",
    @SerializedName("benefit_free")
    val benefitFree: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("text")
    val text: String = "",
    @SerializedName("left_icon")
    val leftIcon: String = "",
    @SerializedName("right_icon")
    val rightIcon: String = ""
)
