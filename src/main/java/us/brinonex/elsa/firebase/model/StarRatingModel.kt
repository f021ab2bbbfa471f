package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are nullable, so an explicit JSON null overrides the defaults below. Callers must
 * null-check even though defaults exist. The mod default is -1, not 0.
 */
data class StarRatingModel(
    @field:SerializedName("initial_lesson")
    val initialLesson: Int? = 0,
    @field:SerializedName("initial_score")
    val initialScore: Int? = 0,
    @field:SerializedName("mod")
    val mod: Int? = -1,
    @field:SerializedName("answer_type")
    val answerType: String? = "star",
    @field:SerializedName("is_pro_only")
    val isProOnly: Boolean? = false,
    @field:SerializedName("content")
    val ratingContent: List<RatingContent>? = arrayListOf(),
)
