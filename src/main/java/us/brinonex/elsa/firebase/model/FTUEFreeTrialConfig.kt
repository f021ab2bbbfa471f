package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All defaults apply only when a key is missing. An explicit JSON null still leaves a field null.
 */
data class FTUEFreeTrialConfig(
        @SerializedName("id") val id: String? = "",
        @SerializedName("background_image") val backgroundImage: String? = "",
        @SerializedName("top_image") val topImage: String? = "",
        @SerializedName("membership") val membership: String? = "",
        @SerializedName("action_button_gradient_colors") val gradientColors: List<String>? = ArrayList(),
        @SerializedName("contents") val contents: List<FTUEContent>? = ArrayList()
)
