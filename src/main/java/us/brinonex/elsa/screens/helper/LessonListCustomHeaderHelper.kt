package us.brinonex.elsa.screens.helper

import us.brinonex.elsa.api.content.server.model.Topic
import us.brinonex.elsa.firebase.model.RaffleEventModel
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.level.lesson_list_custom_header.LessonContent
import us.brinonex.elsa.screens.level.lesson_list_custom_header.LessonListCustomHeader
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.StringUtils

class LessonListCustomHeaderHelper(val topic: Topic?, val selectedDisplayLanguageCode: String?) {

    /**
     * Property initializers run in declaration order, so this must stay above lessonContent, whose
     * selection reads it.
     */
    val lessonListCustomHeaderModel: LessonListCustomHeader? = findLessonListCustomHeader()
    var lessonContent: LessonContent? = selectLessonContent()

    private var correctAudioIndex = 0
    private var incorrectAudioIndex = 0

    private fun findLessonListCustomHeader(): LessonListCustomHeader? {
        val userInterfaceElements = topic?.userInterfaceElements ?: listOf()
        for (userInterfaceElement in userInterfaceElements) {
            if (StringUtils.equals(userInterfaceElement.screenId, LESSON_LIST_CUSTOM_HEADER)) {
                return GsonFactory.fromJson(userInterfaceElement.json, LessonListCustomHeader::class.java) as? LessonListCustomHeader
            }
        }
        return null
    }

    /**
     * Returns the first entry matching the selected display language; otherwise the last entry in
     * the default language, or null if neither exists.
     */
    private fun selectLessonContent(): LessonContent? {
        var defaultLanguageContent: LessonContent? = null
        val defaultDisplayLanguage = Language.getDefaultLanguage().languageCode

        val lessonContents = lessonListCustomHeaderModel?.lessonContent ?: arrayListOf()
        for (lessonContent in lessonContents) {
            if (lessonContent.lang == selectedDisplayLanguageCode) {
                return lessonContent
            }

            if (lessonContent.lang == defaultDisplayLanguage) {
                defaultLanguageContent = lessonContent
            }
        }

        return defaultLanguageContent
    }

    fun getCorrectScoreAudioUrl(): String? {
        val audios = lessonContent?.scoreAudio?.correctAudios
        if (!audios.isNullOrEmpty()) {
            // Wraps back to the first clip once the index passes the end, so repeated calls cycle
            // through the list: with 3 clips the calls return 0, 1, 2, 0, and so on.
            if (correctAudioIndex >= lessonContent?.scoreAudio?.correctAudios?.size ?: 0 || correctAudioIndex < 0) {
                correctAudioIndex = 0
            }
            // Post-increment hands out the current clip and advances the index for the next call.
            return lessonContent?.scoreAudio?.correctAudios?.get(correctAudioIndex++)
        }

        return null
    }

    fun getIncorrectScoreAudioUrl(): String? {
        val audios = lessonContent?.scoreAudio?.incorrectAudios
        if (!audios.isNullOrEmpty()) {
            // Same wrap-around rule as the correct-answer clips, with its own index so the two
            // lists cycle independently.
            if (incorrectAudioIndex >= lessonContent?.scoreAudio?.incorrectAudios?.size ?: 0 || incorrectAudioIndex < 0) {
                incorrectAudioIndex = 0
            }
            return lessonContent?.scoreAudio?.incorrectAudios?.get(incorrectAudioIndex++)
        }

        return null
    }

    fun getIntroAudioUrl(lessonId: String?): String? {
        lessonContent?.introAudios?.takeIf { it.isNotEmpty() }?.let {
            // Returns null when no entry has this lessonId; only the first match is used.
            return lessonContent?.introAudios?.find { it.lessonId == lessonId }?.introAudio
        }
        return null
    }

    fun getOutroAudioUrl(lessonId: String?): String? {
        lessonContent?.introAudios?.takeIf { it.isNotEmpty() }?.let {
            // Outro URLs are read from the same introAudios entries as the intro URLs, matched by
            // lessonId.
            return lessonContent?.introAudios?.find { it.lessonId == lessonId }?.outroAudio
        }
        return null
    }

    val isEnabledLessonListCustomHeaderScreen: Boolean get() = lessonListCustomHeaderModel != null

    val featureId: String get() = lessonListCustomHeaderModel?.featureId.orEmpty()

    /**
     * Evaluated once at construction; later changes to the raffle helper's state are not picked
     * up.
     */
    val raffleEventModel: RaffleEventModel? = RaffleEventHelper().run {
        when {
            isEnabled -> eventModel
            else -> null
        }
    }

    val lessonEventContent: LessonContent? get() = lessonContent

    fun isRaffleEventEnabled(): Boolean? {
        // Also true when both ids are null, for example with no topic and no enabled raffle event.
        return topic?.topicId == raffleEventModel?.topicId
    }

    companion object {
        const val LESSON_LIST_CUSTOM_HEADER = "lesson_list_custom_header"
    }
}
