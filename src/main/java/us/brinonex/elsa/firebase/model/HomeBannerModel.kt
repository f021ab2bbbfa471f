package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave these non-null fields null when keys are missing.
 */
data class HomeBannerModel(
    @SerializedName("free_user")
    val freeUser: String,
    @SerializedName("pro_guest_user")
    val proGuestUser: String
)
