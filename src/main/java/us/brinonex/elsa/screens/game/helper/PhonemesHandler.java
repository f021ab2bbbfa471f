package us.brinonex.elsa.screens.game.helper;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.Feedback;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.screens.game.curriculum.model.PhonemeFeedbackModel;
import us.brinonex.elsa.screens.game.curriculum.model.WordFeedbackModel;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

public class PhonemesHandler {

    /**
     * Picks one feedback entry: the first whose language matches the requested one wins at once,
     * otherwise the last entry in the default language. With no match at all it returns empty
     * text, id -1 and an empty link.
     */
    private static FeedbackGenHelper.FeedbackCandidate getFeedbackForLanguage(List<Feedback> list, String language) {
        final String defaultLang = Language.getDefaultLanguage().getLanguageCode();
        String defaultLangFeedback = "";
        String link = "";
        int id = -1;

        if (!ListUtils.isNullOrEmpty(list)) {
            for (Feedback feedback : list) {
                // Entries without a language are skipped so the equalsIgnoreCase calls below never
                // run on null.
                if (StringUtils.isNullOrEmpty(feedback.getLanguage())) {
                    continue;
                }

                // If there is feedback in user selected language then that is priority.
                if (feedback.getLanguage().equalsIgnoreCase(language)) {
                    return new FeedbackGenHelper.FeedbackCandidate(
                            feedback.getText(),
                            feedback.getId(),
                            feedback.getLink()
                    );
                }

                // Capture the default language feedback.
                if (feedback.getLanguage().equalsIgnoreCase(defaultLang)) {
                    // A later default-language entry overwrites an earlier one, so the last such
                    // entry in the list is kept.
                    defaultLangFeedback = feedback.getText();
                    id = feedback.getId();
                    link = feedback.getLink();
                }
            }
        }

        return new FeedbackGenHelper.FeedbackCandidate(
                defaultLangFeedback,
                id,
                link
        );
    }

    /**
     * Builds one feedback model per phoneme, in phoneme order. A null word model or an empty
     * selected language gives an empty list rather than null.
     */
    public static List<PhonemeFeedbackModel> genFeedbackData(WordFeedbackModel wordFeedbackModel, String userSelectedLang) {
        List<PhonemeFeedbackModel> phonemeFeedbackModels = new ArrayList<>();
        if (wordFeedbackModel != null && !StringUtils.isNullOrEmpty(userSelectedLang)) {
            for (Phoneme phoneme : wordFeedbackModel.getPhonemes()) {
                FeedbackGenHelper.FeedbackCandidate candidate = getFeedbackForLanguage(phoneme.getFeedbackList(), userSelectedLang);
                PhonemeFeedbackModel phonemeFeedbackModel = new PhonemeFeedbackModel(
                        phoneme.getTrans(),
                        phoneme.getTransAlphabet(),
                        phoneme.getScoreType(),
                        phoneme.getErrorType(),
                        phoneme.getStartTime(),
                        phoneme.getEndTime(),
                        candidate.getText(),
                        candidate.getLink()
                );
                phonemeFeedbackModels.add(phonemeFeedbackModel);
            }
        }

        return phonemeFeedbackModels;
    }

    /**
     * Keeps phonemes whose index span lies fully inside startIndex..endIndex, both ends inclusive.
     * A negative startIndex always gives an empty list; a null phonemes list throws.
     */
    public static List<Phoneme> getPhonemesInAWord(List<Phoneme> phonemes, int startIndex, int endIndex) {
        List<Phoneme> updatePhoneme = new ArrayList<>();
        for (Phoneme phoneme : phonemes) {
            if (startIndex >= 0 && phoneme.getStartIndex() >= startIndex && phoneme.getEndIndex() <= endIndex) {
                updatePhoneme.add(phoneme);
            }
        }

        return updatePhoneme;
    }
}
