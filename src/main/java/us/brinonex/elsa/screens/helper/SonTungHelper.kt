package us.brinonex.elsa.screens.helper

import us.brinonex.elsa.api.content.server.model.Module
import us.brinonex.elsa.api.content.server.model.Topic
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.utils.StringUtils

class SonTungHelper {

    companion object {
        const val SON_TUNG_TOPIC_ID = "tsontungm155"

        /**
         * True only when the content holder has this topic and at least one module for it; the
         * loop stops at the first matching topic.
         */
        fun hasSonTungTopic(): Boolean {
            val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
            val topics: List<Topic> = contentHolder?.topics ?: emptyList()

            for (topic in topics) {
                if (StringUtils.equals(topic?.getTopicId(), SON_TUNG_TOPIC_ID)) {
                    val modules: List<Module> = contentHolder?.getModulesFromTopicId(topic?.getTopicId()) ?: emptyList()
                    return modules.size >= 1
                }
            }

            return false
        }
    }
}
