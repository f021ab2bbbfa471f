package us.brinonex.elsa.screens.level.lesson_list_custom_header

import com.google.gson.annotations.SerializedName

/**
 * Gson may leave lists null when JSON omits keys, bypassing these defaults.
 */
data class ScoreAudio(
    @SerializedName("correct_audio")
    val correctAudios: List<String> = emptyList(),
    @SerializedName("incorrect_audio")
    val incorrectAudios: List<String> = emptyList()
)
