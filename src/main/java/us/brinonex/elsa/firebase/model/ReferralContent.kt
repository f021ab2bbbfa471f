package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All fields default to empty text when their keys are missing. They are var, so they can be
 * changed after parsing.
 */
data class ReferralContent(
    @SerializedName("lang")
    var lang: String = "",
    @SerializedName("header_text")
    var headerText: String = "",
    @SerializedName("description_text")
    var descriptionText: String="",
    @SerializedName("button_text")
    var buttonText: String = ""
)
