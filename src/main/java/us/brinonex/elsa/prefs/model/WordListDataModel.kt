package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * Entries is mutable because the handler edits it in place before saving.
 */
data class WordListDataModel(
    @SerializedName("module_id")
    val moduleId: String,
    @SerializedName("lesson_id")
    val lessonId: String,
    @SerializedName("lesson_ons_score")
    val lessonOnsScore: Float,
    @SerializedName("entries")
    val entries: MutableList<WordListExerciseEntry>
    )
