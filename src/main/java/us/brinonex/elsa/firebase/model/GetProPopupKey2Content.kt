package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The fields have no defaults, and Gson can leave missing keys null despite the non-null types.
 */
data class GetProPopupKey2Content(
    // Title of the pop-up
    @SerializedName("title_text")
    val titleText: String,

    // Subtitle of the pop-up
    @SerializedName("subtitle_text")
    val subtitleText: String,

    // Description of the pop-up
    @SerializedName("description")
    val description: String,

    // Background url of the pop-up
    @SerializedName("background_url")
    val backgroundUrl: String,

    @SerializedName("key")
    val key: String
)
