package us.brinonex.elsa.screens.game.helper

import us.brinonex.elsa.api.content.server.MapUtility
import us.brinonex.elsa.api.content.server.model.ConversationContent
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.TranslationData
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils.hasSubstring
import us.brinonex.elsa.utils.StringUtils.isNullOrEmpty

/**
 * Builds the TranslationData shown in a game screen, from either a SpeakingContent or a
 * conversation pair. The private fields below are shared state between calls, so results depend on
 * the order in which helpers run.
 */
class TranslationGenerateHelper(
    private val activity: ScreenBase?,
    var gameType: GameType,
    var content: SpeakingContent?,
    var conversationContent: ConversationContent?
) {

    /**
     * loadLocalizedValue and resolveTranslation overwrite language as a side effect. Whichever
     * lookup ran last decides the code that is reported as the mother tongue.
     */
    private var description = ""
    private var translation = ""
    private var language = ""
    private var example = ""
    /**
     * Only these two codes read the translation from the mother tongue sentence map. Every other
     * code reads it from the description map.
     */
    private val portugueseLanguageCode = "pt"
    private val brazilianCountryCode = "br"

    fun generateTranslationObject(): TranslationData {
        return when (gameType) {
            // These three types use the question and answer layout. Every other game type falls
            // through to the speaking layout.
            GameType.CONVERSATION, GameType.CONVERSATION_LINKAGE, GameType.VIDEO_CONVERSATION -> {
                createConversationTranslationData()
            }
            else -> {
                createSpeakingTranslationData()
            }
        }
    }

    private fun createConversationTranslationData(): TranslationData {
        val data = TranslationData()
        val answer = content?.let {
            val pickedAnswer = loadLocalizedValue(it.sentence_i18n)
            if (pickedAnswer.isNullOrEmpty())
                extractAnswerText()
            else
                pickedAnswer.trim()
        } ?: ""
        // Each lookup below rewrites language, so langMotherTongue ends up holding the language of
        // the question lookup. If the question lookup fails, it holds the language of whichever
        // description lookup ran last.
        data.convTranslationAnswer = if (isNullOrEmpty(answer)) "" else answer

        val question = conversationContent?.let {
            val pickedQuestion = loadLocalizedValue(it.sentenceI18n)
            if (pickedQuestion.isNullOrEmpty())
                extractQuestionText()
            else
                pickedQuestion.trim()
        } ?: ""
        data.convTranslationQuestion = if (isNullOrEmpty(question)) "" else question
        data.langMotherTongue = language
        return data
    }

    private fun createSpeakingTranslationData(): TranslationData {
        var speakingData = TranslationData()

        // The helper can be reused with new content, so values left over from a previous call are
        // cleared first.
        description = ""
        translation = ""
        language = ""
        example = ""

        content?.let { speakingContent ->
            activity?.let { screenBase ->
                // Picking translation data from Key Map for "en", means description is available in ENGLISH, do not translate anything.
                val enDescription = speakingContent.getDescriptionI18n(Language.ENGLISH.languageCode, false)
                // Null means there is no English entry in the map, so the legacy list is used
                // instead. An empty English string still takes this branch and leaves description
                // as "".
                if (enDescription != null) {
                    // CASE 01: "en" description is available. Do not translated into local language.
                    // Pick description for ENGLISH.
                    if (!isNullOrEmpty(enDescription))
                        description = enDescription
                    // Pick (translation) description from Key Map.
                    translation = resolveTranslation(speakingContent.descriptionI18n,
                        speakingContent.sentence_i18n)
                } else {
                    // CASE 02: "en" description is not available. Translate from <en> into local language.
                    // speakingContent.description can be null or empty
                    val oldDescriptions = speakingContent.description
                    if (oldDescriptions.isNullOrEmpty()) {
                        if (!isNullOrEmpty(speakingContent.example)) {
                            example = speakingContent.example ?: ""
                        }
                        // Because let is inline, this returns from the whole function. Only
                        // example can be filled; the other three fields stay "".
                        return TranslationData(description, translation, language, example)
                    }

                    // Later entries overwrite earlier ones. If both the "Vn" and "ja" entries
                    // qualify, the one that comes last in the list sets translation and language.
                    for (oldDescription in oldDescriptions) {
                        when {
                            oldDescription.lang.equals("En", true) -> {
                                description = oldDescription.text
                            }
                            oldDescription.lang.equals("Vn", true) -> {
                                val userId =
                                    (GlobalContext.get(GlobalContext.PREFS) as Preference)
                                        .userProfile.nativeLanguage
                                // Get vietnamese translation only if nativeLanguage or selectedUiLanguage or DeviceLanguage is Vn.
                                if (userId.equals(Language.VIETNAMESE.language, true)
                                    || LocaleHelper.getSelectedDisplayLanguageCode(screenBase)
                                        .equals(Language.VIETNAMESE.languageCode, true)
                                    || LocaleHelper.getDeviceLanguage()
                                        .equals(Language.VIETNAMESE.languageCode, true)
                                ) {
                                    translation = oldDescription.text
                                    language = "vi"
                                }
                            }
                            oldDescription.lang.equals("ja", true) -> {
                                val userId =
                                    (GlobalContext.get(GlobalContext.PREFS) as Preference)
                                        .userProfile.nativeLanguage
                                // Get japanese translation only if nativeLanguage or selectedUiLanguage or DeviceLanguage is Ja.
                                if (userId.equals(Language.JAPANESE.language, true)
                                    || LocaleHelper.getSelectedDisplayLanguageCode(screenBase)
                                        .equals(Language.JAPANESE.languageCode, true)
                                    || LocaleHelper.getDeviceLanguage()
                                        .equals(Language.JAPANESE.languageCode, true)
                                ) {
                                    translation = oldDescription.text
                                    language = "ja"
                                }
                            }
                        }
                    }
                }

                if (!isNullOrEmpty(speakingContent.example)) {
                    example = speakingContent.example ?: ""
                }

                speakingData = TranslationData(description, translation, language, example)
            }
        }

        // If content or activity is null, this is a default TranslationData with nothing filled
        // in.
        return speakingData
    }

    private fun extractAnswerText(): String? {
        val descriptionText = getDescriptionText()
        var answerText: String? = null
        if (!descriptionText.isNullOrEmpty()) {
            // lastIndexOf returns -1 when there is no colon, so startIndex becomes 0 and the whole
            // text is taken. For example, "Q: How are you?\nA: Fine" gives "Fine".
            val startIndex = descriptionText.lastIndexOf(":") + 1
            // This rejects text that ends with a colon, because it would leave nothing after it.
            if (startIndex >= 0 && startIndex <= descriptionText.length
                && startIndex <= descriptionText.length - 1
                && hasSubstring(descriptionText, startIndex, descriptionText.length)
            ) {
                answerText = descriptionText.substring(startIndex, descriptionText.length).trim()
            }
        }

        return answerText
    }

    /**
     * This depends on language having already been set by resolveTranslation. It returns null when
     * there is no content or no entry.
     */
    private fun getMotherTongueSentence() =
        if (language == portugueseLanguageCode || language == brazilianCountryCode) {
            content
                ?.getMotherToungueSentenceI18n(language, false)
        } else {
            content
                ?.getDescriptionI18n(language, false)
        }

    private fun extractQuestionText(): String? {
        val descriptionText = getDescriptionText()
        var questionText: String? = null
        if (!descriptionText.isNullOrEmpty()) {
            // The question is the text between the first colon and the first newline. For example,
            // "Q: How are you?\nA: Fine" gives start 2 and end 15, which yields "How are you?".
            val startIndex = descriptionText.indexOf(":") + 1
            val endIndex = descriptionText.indexOf("\n")
            // With no newline, endIndex is -1 and null is returned. If the first colon comes after
            // the first newline, start is greater than end and null is returned as well.
            if (startIndex >= 0 && startIndex <= descriptionText.length
                && startIndex <= endIndex && endIndex >= 0 && endIndex <= descriptionText.length
                && hasSubstring(descriptionText, startIndex, endIndex)
            ) {
                questionText = descriptionText.substring(startIndex, endIndex).trim()
            }
        }

        return questionText
    }

    private fun getDescriptionText(): String? {
        // This returns "" rather than null when there is no content or no description list.
        var descriptionText: String? = ""
        content?.let { speakingContent ->
            if (!speakingContent.descriptionI18n.isNullOrEmpty()) {
                descriptionText = loadLocalizedValue(speakingContent.descriptionI18n)
            } else {
                // speakingContent.description can be null or empty
                val oldDescriptions = speakingContent.description
                if (oldDescriptions.isNullOrEmpty()) return descriptionText
                // The legacy list has no English branch here. Only a Vietnamese, Japanese or Hindi
                // entry that matches the user's languages is used, and the last match wins.
                for (oldDescription in oldDescriptions) {
                    when {
                        oldDescription.lang.equals("Vn", true) -> {
                            val userId =
                                (GlobalContext.get(GlobalContext.PREFS) as Preference)
                                    .userProfile.nativeLanguage
                            // Get vietnamese translation only if nativeLanguage or selectedUiLanguage or DeviceLanguage is Vn.
                            if (userId.equals(Language.VIETNAMESE.language, true)
                                || LocaleHelper.getSelectedDisplayLanguageCode(activity)
                                    .equals(Language.VIETNAMESE.languageCode, true)
                                || LocaleHelper.getDeviceLanguage()
                                    .equals(Language.VIETNAMESE.languageCode, true)
                            ) {
                                descriptionText = oldDescription.text
                            }
                        }
                        oldDescription.lang.equals("ja", true) -> {
                            val userId =
                                (GlobalContext.get(GlobalContext.PREFS) as Preference)
                                    .userProfile.nativeLanguage
                            // Get japanese translation only if nativeLanguage or selectedUiLanguage or DeviceLanguage is Ja.
                            if (userId.equals(Language.JAPANESE.language, true)
                                || LocaleHelper.getSelectedDisplayLanguageCode(activity)
                                    .equals(Language.JAPANESE.languageCode, true)
                                || LocaleHelper.getDeviceLanguage()
                                    .equals(Language.JAPANESE.languageCode, true)
                            ) {
                                descriptionText = oldDescription.text
                            }
                        }
                        oldDescription.lang.equals("hi", true) -> {
                            val userId =
                                (GlobalContext.get(GlobalContext.PREFS) as Preference)
                                    .userProfile.nativeLanguage
                            // Get hindi translation only if nativeLanguage or selectedUiLanguage or DeviceLanguage is Hi.
                            if (userId.equals(Language.HINDI.language, true)
                                || LocaleHelper.getSelectedDisplayLanguageCode(activity)
                                    .equals(Language.HINDI.languageCode, true)
                                || LocaleHelper.getDeviceLanguage()
                                    .equals(Language.HINDI.languageCode, true)
                            ) {
                                descriptionText = oldDescription.text
                            }
                        }
                    }
                }
            }
        }

        return descriptionText
    }

    private fun resolveTranslation(
        translationMap: Map<String, String>?,
        sentenceMap: Map<String, String>?
    ): String {
        // Pick translation for detected language in MAP.
        language = MapUtility.getDescriptionLanguage(translationMap, activity)
        var fromSentenceMap = false
        if (isNullOrEmpty(language)) {
            // MAP does not have any translation for user's current language.
            // Pick translation from SENTENCE MAP.
            language = MapUtility.getDescriptionLanguage(sentenceMap, activity)
            fromSentenceMap = true
        }
        val localizedTranslation: String = if (!isNullOrEmpty(language)) {
            if (fromSentenceMap && language != portugueseLanguageCode && language != brazilianCountryCode)
                MapUtility.loadValueFromLang(language, sentenceMap, null, false)
            else
                getMotherTongueSentence() ?: ""
        } else {
            ""
        }
        // The result is never null. When there is no match, it is "".
        return if (isNullOrEmpty(localizedTranslation)) "" else localizedTranslation
    }

    private fun loadLocalizedValue(map: Map<String, String>?): String {
        // Getting language info from the description map.
        language = MapUtility
            .getDescriptionLanguage(map, activity)
        val localizedValue: String = if (!isNullOrEmpty(language)) {
            MapUtility
                .loadValueFromLang(language, map, null, false)
        } else {
            ""
        }
        return if (isNullOrEmpty(localizedValue)) "" else localizedValue
    }
}
