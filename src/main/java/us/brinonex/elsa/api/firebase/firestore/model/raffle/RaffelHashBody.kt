package us.brinonex.elsa.api.firebase.firestore.model.raffle

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable; Gson leaves null fields out of the JSON by default.
 */
data class RaffelHashBody(
    @SerializedName("token")
    val token: String?,
    @SerializedName("hash")
    val hash: String?
)
