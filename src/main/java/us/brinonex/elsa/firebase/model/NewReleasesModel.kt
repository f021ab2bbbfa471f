package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * There are no defaults, so Gson fills fields directly and missing keys become null. This includes
 * action, even though its type is declared non-null, so a null check is still needed.
 */
data class NewReleasesModel(
        @SerializedName("feature")
        val feature: String?,
        @SerializedName("position")
        val position: Int?,
        @SerializedName("tag")
        val tag: String?,
        @SerializedName("icon")
        val icon: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("popup_image")
        val popupImage: String?,
        @SerializedName("popup_continue_button")
        val popupContinueButton: String?,
        @SerializedName("trackingValue")
        val trackingValue: String?,
        @SerializedName("action")
        val action: Action
)
