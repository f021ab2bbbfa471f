/*
 * Holds three status flags that Gson maps to and from the snake_case JSON keys shown.
 */
package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * Only isFirstLessonFinished is mutable; the other two flags stay fixed after construction.
 */
data class FTUED0Status(
        @SerializedName("is_fresh_install")
        val isFreshInstall: Boolean,
        @SerializedName("is_finished")
        val isFinished: Boolean,
        @SerializedName("is_first_lesson_finished")
        var isFirstLessonFinished: Boolean
)
