package us.brinonex.elsa.api.content.server.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are nullable because Gson may leave them null when keys are absent, despite the Kotlin
 * defaults shown here.
 */
data class LessonRaffleCheckModel(
        @SerializedName("topic_id") val topicId: String? = "",
        @SerializedName("is_enabled") val isEnabled: Boolean? = false,
        @SerializedName("lesson_list_icon_url") val lessonListIconUrl: String? = "",
        @SerializedName("contents") val contents: ArrayList<ContentsRaffleEnable?>? = null
)
