package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The feature stays disabled unless "enabled" is present and true.
 */
data class VideoConversationModel(@SerializedName("topic_id")
                                  val topicId: String = "",
                                  @SerializedName("enabled")
                                  val isEnabled: Boolean = false)
