package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

/**
 * Intro and outro audio for the lesson named by lessonId.
 */
data class IntroAudio(
    @SerializedName("lesson_id")
    val lessonId: String? = "",
    @SerializedName("intro_audio")
    val introAudio: String? = "",
    @SerializedName("outro_audio")
    val outroAudio: String? = "",

)
