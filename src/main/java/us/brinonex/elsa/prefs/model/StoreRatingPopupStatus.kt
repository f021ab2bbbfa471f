package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * The counts are read together with isShown; names map to stored keys.
 */
class StoreRatingPopupStatus(
    @SerializedName("is_shown")
    val isShown: Boolean,
    @SerializedName("last_check_count")
    val lastCheckCount: Int,
    @SerializedName("lesson_finished_count")
    val lessonFinishedCount: Int
)
