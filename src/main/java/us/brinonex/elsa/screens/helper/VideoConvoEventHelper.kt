package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonSyntaxException

import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.VideoConversationModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory

/**
 * Parses the video conversation flag once, at construction; later remote config changes need a new
 * instance.
 */
class VideoConvoEventHelper {

    companion object {
        fun getVideoEventJson(): String {
            return GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getString("flag_video_conversation")
                    ?: ""
        }
    }

    private var conversationModel: VideoConversationModel?

    init {
        val jsonObj = getVideoEventJson()
        conversationModel = parseModel(jsonObj)
    }

    private fun parseModel(jsonObj: String?): VideoConversationModel? {
        // An absent remote config yields an empty string, treated as no model.
        if (jsonObj.isNullOrEmpty()) {
            return null
        }

        // Malformed JSON is swallowed so the feature reads as disabled instead of crashing.
        return try {
            GsonFactory.fromJson(jsonObj, VideoConversationModel::class.java) as? VideoConversationModel
        } catch (ex: JsonSyntaxException) {
            null
        }
    }

    fun getTopicId(): String {
        return conversationModel?.topicId ?: ""
    }

    /**
     * The flag alone is not enough: the topic must also map to at least one loaded module.
     */
    fun isEnabled(): Boolean {
        if (conversationModel?.isEnabled == true) {
            val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
            val modules = contentHolder?.getModulesFromTopicId(conversationModel?.topicId)

            return !modules.isNullOrEmpty()
        }
        return false
    }
}
