package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson can use the no-argument constructor and missing keys keep
 * these defaults, but an explicit JSON null still yields null.
 */
data class CoachV3Model(
    @SerializedName("version")
    val version: String? = "v3",
    @SerializedName("mode_switch_title")
    val modeSwitchTitle: String? = "coach_v3_mode_change_popup_title",
    @SerializedName("mode_switch_description")
    val modeSwitchDescription: String? = "coach_v3_mode_change_popup_description",
    @SerializedName("modes")
    val modes: List<CoachV3Mode>? = emptyList()
)
