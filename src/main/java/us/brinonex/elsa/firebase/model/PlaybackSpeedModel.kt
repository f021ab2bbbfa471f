package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so callers must handle null even though the defaults are false and an
 * empty list.
 */
data class PlaybackSpeedModel(
    @SerializedName("flag")
    val flag: Boolean? = false,

    @SerializedName("speed")
    val speed: MutableList<String>? = mutableListOf()
)
