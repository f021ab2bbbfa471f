package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName
import us.brinonex.elsa.api.general.server.model.RecommendedLesson

/**
 * Gson fills fields by reflection and may skip Kotlin defaults, so a missing "recommended_lessons"
 * key can leave lessons null despite the non-null type.
 */
data class CoachModeLesson(
    @SerializedName("mode_id") val modeId: String? = "",
    @SerializedName("recommended_lessons") val lessons: List<RecommendedLesson> = emptyList(),
    @SerializedName("total_lessons_count") var totalLessonsCount: Int,
    @SerializedName("finished_lessons_count") var finishedLessonsCount: Int
)
