package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these flags by JSON key; a missing key leaves the field false.
 */
data class AssessmentV2Model(
        @SerializedName("game_screen") val gameScreen: Boolean,
        @SerializedName("results_screen") val resultsScreen: Boolean,
        @SerializedName("loading_screen") val loadingScreen: Boolean
)
