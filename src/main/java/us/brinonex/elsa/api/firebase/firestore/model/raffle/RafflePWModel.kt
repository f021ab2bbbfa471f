package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when Kotlin constructs it; Gson may still leave missing fields null, so
 * callers null-check.
 */
data class RafflePWModel(@SerializedName("title") val title: String? = "",
                         @SerializedName("subtitle") val subtitle: String? = "",
                         @SerializedName("title_color") val titleColor: String? = "",
                         @SerializedName("icon_url") val iconUrl: String? = "",
)
