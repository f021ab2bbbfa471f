package us.brinonex.elsa.screens.game.curriculum.helper;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.utils.ListUtils;

public class WordResultProcessor {

    /**
     * Returns the last word's end time scaled by duration, so word times are fractions of the
     * clip. Example: 0.8 with duration 5000 gives 4000. An empty list gives 0.
     */
    public static int getEndTime(List<WordFeedbackResult> wordFeedbackList, long duration) {
        int endTime = 0;
        if (ListUtils.isNullOrEmpty(wordFeedbackList)) {
            return endTime;
        }
        int countWord = 1;
        for (WordFeedbackResult wordFeedback : wordFeedbackList) {
            if (countWord == wordFeedbackList.size()) {
                endTime = (int) (wordFeedback.getEndTime() * duration);
                break;
            }
            countWord++;
        }
        return endTime;
    }

    /**
     * Uses only the first word; the loop just fetches the first element. A null or empty list
     * gives 0.
     */
    public static int getStartTime(List<WordFeedbackResult> wordFeedbackList, long duration) {
        int startTime = 0;
        if (ListUtils.isNullOrEmpty(wordFeedbackList)) {
            return startTime;
        }

        for (WordFeedbackResult wordFeedback : wordFeedbackList) {
            startTime = (int) (wordFeedback.getStartTime() * duration);
            break;
        }
        return startTime;
    }
}
