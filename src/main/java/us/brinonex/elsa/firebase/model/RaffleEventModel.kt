package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Any field may be null, so callers must check each one, including contents.
 */
data class RaffleEventModel(
    @SerializedName("is_enabled")
    val isEnabled: Boolean? = false,

    @SerializedName("topic_id")
    val topicId: String? = "",

    @SerializedName("lesson_list_icon_url")
    val iconUrl: String? = "",

    @SerializedName("contents")
    val contents: ArrayList<RaffleEventContent>? = arrayListOf()
)
