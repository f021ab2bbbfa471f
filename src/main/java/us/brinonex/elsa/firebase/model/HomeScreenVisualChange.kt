package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Each flag is read from its own JSON key; Gson sets an absent key to false.
 */
data class HomeScreenVisualChange(
    @SerializedName("astronaut")
    val astronaut: Boolean,
    @SerializedName("nextlesson")
    val nextLesson: Boolean,
    @SerializedName("footer")
    val footer: Boolean,
    @SerializedName("reverse")
    val reverse: Boolean,
)
