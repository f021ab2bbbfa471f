package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Each text defaults to an empty string, but Gson can still set null when the JSON has an explicit
 * null value or bypasses the constructor, so treat every field as possibly null.
 */
data class EventContent(
    @SerializedName("lang") val lang: String? = "",
    @SerializedName("title") val title: String? = "",
    @SerializedName("subtitle") val subtitle: String? = "",
    @SerializedName("prize_link_text") val prizeLinkText: String? = "",
    @SerializedName("review_title") val reviewTitle: String? = "",
    @SerializedName("review_button_text") val reviewButtonText: String? = "",
    @SerializedName("share_title") val shareTitle: String? = "",
    @SerializedName("share_img_title") val shareImageTitle: String? = "",
    @SerializedName("share_message") val shareMessage: String? = "",
    @SerializedName("share_email_subject") val shareEmailSubject: String? = "",
    @SerializedName("facebook_share_email_subject") val facebookShareEmailSubject: String? = "",
    @SerializedName("facebook_share_email_body") val facebookShareEmailBody: String? = "",
    @SerializedName("share_button_text") val shareButtonText: String? = ""
)
