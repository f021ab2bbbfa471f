package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields reflectively, so a missing key can leave these non-null types holding null.
 */
data class MedalScore(
    @SerializedName("max_score")
    val maxScore: String,

    @SerializedName("img")
    val image: String
)
