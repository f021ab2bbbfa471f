package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable because any key may be absent from the config JSON.
 */
data class InfluencerTopicModel(
    @SerializedName("id") val id: String?,
    @SerializedName("is_enabled") val isEnabled: Boolean?,
    @SerializedName("mode") val mode: Int?
)
