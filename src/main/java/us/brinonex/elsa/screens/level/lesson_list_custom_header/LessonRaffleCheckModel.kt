package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

/**
 * Gson model for whether a raffle is enabled for a topic; missing fields default to empty or
 * false.
 */
data class LessonRaffleCheckModel(
        @SerializedName("topic_id") val topicId: String? = "",
        @SerializedName("is_enabled") val isEnabled: Boolean? = false,
        @SerializedName("lesson_list_icon_url") val lessonListIconUrl: String? = "",
        @SerializedName("contents") val contents: ArrayList<ContentsRaffleEnable>? = null
)
