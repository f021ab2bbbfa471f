package us.brinonex.elsa.api.firebase.firestore.model.week.challenge

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields without running this constructor, so the defaults apply only when Kotlin
 * code builds a Challenge. A key missing from the JSON leaves its field null, or zero for id.
 */
data class Challenge(
        @SerializedName(value = "start_date") val startDate: Long?,
        @SerializedName(value = "end_date") val endDate: Long? = 0,
        @SerializedName(value = "current_timestamp") var timestamp: Long? = 0,
        @SerializedName(value = "status") val status: String? = "",
        @SerializedName(value = "id") val id: Int = 0,
        @SerializedName(value = "goal") val goal: Int? = 0,
        @SerializedName(value = "type") val type: String? = "",
    @SerializedName(value = "feature_id") val featureId: String? = "",
    @SerializedName(value = "min_phrases_count") val minPhraseCount: Int? = 0,

)
