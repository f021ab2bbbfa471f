package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin name end_score mirrors its JSON key. Renaming the property keeps the mapping, since
 * SerializedName fixes the key.
 */
class LevelScreenModel(
    @SerializedName("tag")
    val tag: String = "",
    @SerializedName("start_score")
    val startScore: Int = 0,
    @SerializedName("end_score")
    val end_score: Int = 0
)
