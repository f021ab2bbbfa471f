package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

import us.brinonex.elsa.api.general.server.model.RecommendedLesson

/**
 * Gson field names are the stored keys; renaming them breaks reading data saved earlier.
 */
data class CoachStatus(
    @SerializedName("day_fetched")
    val dayFetched: String,
    @SerializedName("recomended_lessons")
    val lessons: List<RecommendedLesson> = emptyList(),
    @SerializedName("coach_lessons_count")
    val coachLessonsCount: Int,
)
