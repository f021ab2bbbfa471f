package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build this through a no-arg constructor and keeps
 * these defaults for absent keys.
 */
data class FTUED0Model(
    @SerializedName("version") val version: String = "verison_a",
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("lessons") val lessons: List<LessonDetail> = emptyList(),
    @SerializedName("show_assessment") val showAssessment: Boolean = true
)
