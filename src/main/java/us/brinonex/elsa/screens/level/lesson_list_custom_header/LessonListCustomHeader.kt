package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson model whose fields are nullable despite defaults: Gson can bypass the constructor, so a
 * field missing or null in the JSON may read as null rather than "", false or an empty list.
 */
data class LessonListCustomHeader(
        @SerializedName("feature_id")
        val featureId: String? = "",

        @SerializedName("video_url")
        val videoUrl: String? = "",

        @SerializedName("image_url")
        val imageUrl: String? = "",

        @SerializedName("share_enabled")
        val shareEnabled: Boolean? = false,

        @SerializedName("share_image")
        val shareImage: String? = "",

        @SerializedName("lesson_intro_image")
        val lessonIntroImage: String? = "",

        @SerializedName("lesson_outro_image")
        val lessonOutroImage: String? = "",

        @SerializedName("contents")
        val lessonContent: ArrayList<LessonContent>? = ArrayList()
)
