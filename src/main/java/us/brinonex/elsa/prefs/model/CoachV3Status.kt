package us.brinonex.elsa.prefs.model

import com.google.gson.annotations.SerializedName

/**
 * Field names follow the SerializedName keys, so renaming a property keeps stored JSON readable;
 * changing a key does not.
 */
data class CoachV3Status(
    @SerializedName("day_fetched") var dayFetched: String,
    @SerializedName("mode_lessons") var modeLessons: MutableList<CoachModeLesson> = arrayListOf(),
    @SerializedName("selected_mode_id") var selectedModeId: String = ""
)
