package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields from JSON keys without calling this constructor, since not every
 * parameter has a default, so a missing "icon" leaves iconUrl null rather than "".
 */
data class EventHud(
    @SerializedName("type") val type: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("paid_or_free") val paidOrFree: String?,
    @SerializedName("icon") val iconUrl: String?= "",
    @SerializedName("lesson_range_min") val lessonRangeMin: Int?,
    @SerializedName("lesson_range_max") val lessonRangeMax: Int?,
    @SerializedName("start_timer") val startTimer: String?,
    @SerializedName("end_timer") val endTimer: String?,
    @SerializedName("link") val link: String?
) {
    var source: String? = null
}
