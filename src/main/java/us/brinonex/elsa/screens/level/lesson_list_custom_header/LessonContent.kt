package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

/**
 * Lesson text for one language. introAudios holds one entry per lesson and defaults to an empty
 * list.
 */
data class LessonContent(
    @SerializedName("lang")
    val lang: String? = "",
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("share_prefill_text")
    val sharePrefillText: String? = "",
    @SerializedName("share_email_subject")
    val shareEmailSubject: String? = "",
    @SerializedName("intro_audios")
    val introAudios: List<IntroAudio> = listOf(),
    @SerializedName("score_audios")
    val scoreAudio: ScoreAudio? = null
)
