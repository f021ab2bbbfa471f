/*
 * Holds one word-list event as mapped from JSON by Gson: image and share links, the lesson and
 * module it points to, Facebook-share flags and its list of EventContent entries.
 */
package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key names the JSON field read into the property below it, so a Kotlin
 * property can be renamed without changing the JSON.
 */
data class WordListEventModel(

        @SerializedName("name")
        val name: String? = "",

        @SerializedName("sponsor_icon_link")
        val sponsorIconLink: String? = "",

        @SerializedName("icon_link")
        val iconLink: String? = "",

        @SerializedName("bg_img_link")
        val bgImage: String? = "",

        @SerializedName("prize_link")
        val prizeLink: String? = "",

        @SerializedName("share_img_link")
        val shareImageLink: String? = "",

        @SerializedName("share_deep_link")
        val shareDeepLink: String? = "",

        @SerializedName("lesson_id")
        val lessonId: String? = "",

        @SerializedName("module_id")
        val moduleId: String? = "",

        @SerializedName("is_facebook_share")
        val isFacebookShare: Boolean? = false,

        @SerializedName("sent_email_after_facebook_share")
        val sentEmailAfterFacebookShare: Boolean? = false,

        @SerializedName("contents")
        val contents: List<EventContent>
)
