package us.brinonex.elsa.screens.game.intonation

import android.content.Context

import us.brinonex.elsa.api.speech.server.model.receiver.Feedback
import us.brinonex.elsa.api.speech.server.model.receiver.WordProminenceMarker
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils

class IntonationGameHelper(val context: Context?) {

    /**
     * Returns feedback for the first marker whose span covers the word at offset; later matching
     * markers are tried only if an earlier one yields no feedback.
     */
    fun getAutomatedFeedback(
        wordProminenceMarkers: List<WordProminenceMarker>?,
        offset: Int,
        sentence: String
    ): AutomatedFeedback? {

        val indexes = StringUtils.getWordIndexesFromOffset(sentence, offset)
        val words = (wordProminenceMarkers ?: emptyList())
        words.forEach {
            // Assumes indexes holds the word's start at 0 and end at 1; the marker span must
            // enclose both.
            if (it.wordStartIndex <= indexes[0] && it.wordEndIndex >= indexes[1]) {
                val feedback = selectFeedback(it.feedbacks)
                // Computed even when feedback is null, so this work is wasted on misses.
                val wordPhoneme = getWordPhoneme(it, sentence)

                if (feedback != null) {
                    return AutomatedFeedback(
                        wordPhoneme,
                        feedback.text,
                        feedback.link,
                        it.wordStartIndex,
                        it.wordEndIndex
                    )
                }
            }
        }

        return null
    }

    /**
     * Display language wins; English is the fallback only when exactly one English entry exists,
     * so two English entries give null.
     */
    private fun selectFeedback(list: List<Feedback>?): Feedback? {
        // Try to get user display language feedback.
        val userDisplayLang = LocaleHelper.getSelectedDisplayLanguageCode(context)
        (list ?: emptyList()).forEach {
            if (it.language.equals(userDisplayLang, true)) {
                return it
            }
        }

        // If the user display language feedback is not found, try to get English feedback.
        var feedback: Feedback? = null
        var count = 0
        (list ?: emptyList()).forEach {
            if ((it.language.equals(Language.ENGLISH.languageCode, true))) {
                // Keeps the last English match, but it is returned only when count is 1.
                feedback = it
                count++
            }
        }

        feedback?.let {
            if (count == 1) {
                return it
            }
        }

        return null
    }

    /**
     * Both indexes are inclusive, so start 2 and end 4 copy three characters; any out-of-range
     * index gives an empty string.
     */
    private fun getWordPhoneme(marker: WordProminenceMarker, sentence: String): String {
        var phoneme = ""
        val characters = sentence.toCharArray()
        val startIndex = marker.wordStartIndex
        val endIndex = marker.wordEndIndex

        if ((startIndex >= 0) && (startIndex < characters.size)
            && (endIndex >= 0) && (endIndex < characters.size)
        ) {

            // If end is below start the range is empty and the result is an empty string.
            for (i in startIndex..endIndex) {
                phoneme += characters[i]
            }
        }

        return phoneme
    }

    class AutomatedFeedback(
        val word: String,
        val feedbackHint: String,
        val audioLink: String,
        val startIndex: Int,
        val endIndex: Int
    )
}
