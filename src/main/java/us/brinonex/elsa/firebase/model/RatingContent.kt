package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Each key falls back to an empty string when absent but stays nullable.
 */
data class RatingContent(
    @SerializedName("lang")
    val language: String? = "",

    @SerializedName("title")
    val title: String? = "",

    @SerializedName("message")
    val message: String? = "",

    @SerializedName("submit")
    val submitButton: String? = ""
)
