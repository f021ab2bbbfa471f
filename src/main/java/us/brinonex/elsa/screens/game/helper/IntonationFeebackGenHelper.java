package us.brinonex.elsa.screens.game.helper;

import us.brinonex.elsa.api.speech.server.model.receiver.WordProminenceMarker;
import us.brinonex.elsa.utils.StringUtils;

public class IntonationFeebackGenHelper {
    public static final String ERROR = "error";

    public String getFeedback(String word,
                              WordProminenceMarker prominenceMarker,
                              boolean emphasisEnabled,
                              boolean lengthEnabled) {

        if (StringUtils.isNullOrEmpty(word) || prominenceMarker == null) {
            return "";
        }

        // The word is shown in double quotes in the message, such as Make "cat" longer.
        word = "\"" + word + "\"";

        //Get duration feedback
        String durationFeedback = "";
        // Duration feedback is added only when lengthEnabled is false.
        if (!lengthEnabled) {
            String temp = prominenceMarker.getDurationFeedback();
            if (!StringUtils.isNullOrEmpty(temp)) {
                //A feedback of 'slower' about a word means it was pronounced too fast.
                if (temp.equalsIgnoreCase("slower")) {
                    temp = "longer";
                } else {
                    // Any duration value other than "slower" gives "shorter".
                    temp = "shorter";
                }

                durationFeedback = "Make " + word + " " + temp;
            }
        }

        //Get emphasis feedback
        String emphasisFeedback = "";
        // Emphasis feedback is added only when emphasisEnabled is false.
        if (!emphasisEnabled) {
            String temp = prominenceMarker.getProminenceFeedback();
            if (!StringUtils.isNullOrEmpty(temp)) {

                if (!StringUtils.isNullOrEmpty(durationFeedback)) {
                    // Both kinds join into one sentence, such as Make "cat" longer and more
                    // emphasized.
                    emphasisFeedback = durationFeedback + " and ";
                } else {
                    emphasisFeedback = "Make " + word + " ";
                }

                if (temp.equalsIgnoreCase("lower")) {
                    temp = "less emphasized";
                } else {
                    // Any prominence value other than "lower" gives "more emphasized".
                    temp = "more emphasized";
                }

                emphasisFeedback += temp;
            }
        }

        //Without emphasis feedback only the duration feedback (if any) is shown.
        if (StringUtils.isNullOrEmpty(emphasisFeedback)) {
            emphasisFeedback = durationFeedback;
        }

        //Add punctuation to the final emphasis feedback (could include duration feedback too) string.
        if (!StringUtils.isNullOrEmpty(emphasisFeedback)) {
            // The final period is added only to non-empty feedback.
            emphasisFeedback += ".";
        }

        //If both duration and emphasis on the word are correct then return an empty string.
        return emphasisFeedback;
    }

    public String getFeedbackForTest(String word, WordProminenceMarker prominenceMarker, boolean emphasisEnabled, boolean lengthEnabled) {
        return getFeedback(word, prominenceMarker, emphasisEnabled, lengthEnabled);
    }
}
