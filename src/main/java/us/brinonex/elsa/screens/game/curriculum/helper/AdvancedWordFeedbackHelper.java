package us.brinonex.elsa.screens.game.curriculum.helper;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.utils.ListUtils;

public class AdvancedWordFeedbackHelper {

    /**
     * Returns the first word whose index range fully covers [startIndex, endIndex], or null when
     * the list is null, empty or no word covers it. List order decides which word wins when ranges
     * overlap.
     */
    public static WordFeedbackResult getWordFromIndexes(int startIndex, int endIndex, List<WordFeedbackResult> wordFeedbackResultList) {
        WordFeedbackResult wordFeedbackResult = null;

        if (ListUtils.isNullOrEmpty(wordFeedbackResultList)) {
            return null;
        }

        for (WordFeedbackResult word : wordFeedbackResultList) {
            if (word.getStartIndex() <= startIndex && word.getEndIndex() >= endIndex) {
                wordFeedbackResult = word;
                break;
            }
        }

        return wordFeedbackResult;
    }
}
