package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Both ids default to empty, so a missing key yields an empty string rather than null.
 */
data class LessonDetail(
        @SerializedName("lesson_id")
        val lessonId: String = "",
        @SerializedName("module_id")
        val moduleId: String = ""
)
