package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key keeps flag false and percentageIncreaseMode 5.
 */
data class PlanetProgressModel(
    @SerializedName("flag")
    val flag: Boolean = false,

    @SerializedName("percentage_increase_mode")
    val percentageIncreaseMode: Int = 5
)
