package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * Pairs a user id with whether the acceptance was already shown to that user.
 */
data class ReferredUserAcceptanceStatus(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("is_shown")
    val isShown: Boolean,
)
