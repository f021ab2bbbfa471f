package us.brinonex.elsa.screens.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a field absent from the JSON keeps its default value.
 */
class ExploreTopicBannerModel(@SerializedName("title") val title: String = "",
                              @SerializedName("bg_image") val bgImage: String = "",
                              @SerializedName("hidden") val isHidden: Boolean = false,
                              @SerializedName("topic_id") val topicId: String = "") {
}
