package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor. Gson uses it, and an
 * absent key keeps its empty string.
 */
data class KarokeEventModel(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("media_file")
    val mediaFile: String = "",
    @SerializedName("meta_file")
    val metaFile: String = ""

)
