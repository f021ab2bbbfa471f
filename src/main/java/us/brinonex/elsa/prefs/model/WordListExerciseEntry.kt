package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName
import us.brinonex.elsa.speech.api.model.receiver.Phoneme

/**
 * Only the exercise id has no default, so every entry must carry it; the other fields fall back to
 * empty values or a zero score.
 */
data class WordListExerciseEntry(
        @SerializedName(value = "stream_id")
        val streamId: String = "",

        @SerializedName(value = "id")
        val exerciseId: Int,

        @SerializedName(value = "sentence")
        val sentence: String = "",

        @SerializedName(value = "phonemes")
        val phonemes: List<Phoneme> = emptyList(),

        @SerializedName(value = "ons_score")
        val onsScore: Float = 0.0f
)
