package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson skips the constructor here too, so title and the button texts can still be null at runtime
 * if their keys are missing, and the defaults are not applied.
 */
data class FTUEContent(
        @SerializedName("lang") val lang: String? = "",
        @SerializedName("title") val title: String,
        @SerializedName("benefits") val benefits: List<ProPopupBenefit>? = ArrayList(),
        @SerializedName("pay_button_text") val payButtonText: String,
        @SerializedName("pay_button_suffix") val priceSuffix: String,
        @SerializedName("continue_button_text") val continueButtonText: String,
        @SerializedName("terms_text") val termsText: String?
)
