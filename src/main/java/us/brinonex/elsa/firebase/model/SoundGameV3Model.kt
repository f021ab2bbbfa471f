package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to false, so a missing key reads as off.
 */
data class SoundGameV3Model(@SerializedName("flag")
                            val flag: Boolean = false,
                            @SerializedName("bookmark")
                            val bookmark: Boolean = false)
