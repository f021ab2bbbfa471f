package us.brinonex.elsa.api.user.server.model.program

import com.google.gson.annotations.SerializedName

/**
 * Absent start and end indices may stay null rather than zero under Gson, so treat the range as
 * optional.
 */
data class AssessmentPhoneme(
    @SerializedName("nativeness_score") var nativenessScore: Float? = null,
    @SerializedName("nativeness_score_user") var nativenessScoreUser: Float? = null,
    @SerializedName("score_type") var scoreType: String? = null,
    @SerializedName("start_index") var startIndex: Int? = 0,
    @SerializedName("end_index") var endIndex: Int? = 0
)
