package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so every key must be present in the JSON; Gson does not run Kotlin
 * null checks when filling these fields.
 */
data class PersonDetail(
    @SerializedName("name")
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("quote")
    val quote : String,
    @SerializedName("designation")
    val designation : String
)
