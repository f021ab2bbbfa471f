package us.brinonex.elsa.api.general.server.model

import com.google.gson.annotations.SerializedName

/**
 * A lesson the recommendation server suggests, with what the user did with it.
 */
data class RecommendedLesson(
        @SerializedName("lesson_id")
        var lessonId: String? = null,

        @SerializedName("module_id")
        var moduleId: String? = null,

        @SerializedName("is_played")
        var isPlayed: Boolean = false,

        @SerializedName("stars")
        var starsCount: Int = 0
)
