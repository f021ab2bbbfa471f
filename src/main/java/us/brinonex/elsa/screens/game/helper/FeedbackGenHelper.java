package us.brinonex.elsa.screens.game.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.Feedback;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.screens.game.FeedbackInfo;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Feedback helper class to pick appropriate feedback (and its *.mp3 audio) to show to the user
 */
public class FeedbackGenHelper {

    static final class FeedbackCandidate {
        private final String text;
        private final int feedbackId;
        private final String link;

        public FeedbackCandidate(String text, int feedbackId, String link) {
            this.text = text;
            this.feedbackId = feedbackId;
            this.link = link;
        }

        public String getText() {
            return text;
        }

        public String getLink() {
            return link;
        }
    }

    private GameBaseActivity activity;
    private AutoHintDLHelper autoHintDownloader;
    private String levelId;
    private String preferredLanguage;

    //Should compute and override hint even if server returns one
    private boolean forceFeedback;

    public FeedbackGenHelper(GameBaseActivity activity, String levelId, String preferredLanguage, boolean forceFeedback) {
        this.levelId = levelId;
        this.activity = activity;
        this.preferredLanguage = preferredLanguage;
        this.forceFeedback = forceFeedback;

    }

    /**
     * Clear existing downloads
     */
    public void clearFeedbackCheck() {
        if (autoHintDownloader != null) {
            autoHintDownloader.cancelDownload();
        }
    }

    /**
     * Returns feedback to be shown to the user
     */
    public FeedbackInfo getFeedbackInfo(String userPreferredLanguage, int numOfTry, String feedbackFromServer, String audioFilePathFromServer, String feebackAudioFileDownloadLink,
                                        GameScoreCalculator calculator, ImageView hintFile, TextView hintInfoMessage) {
        FeedbackInfo feedbackInfo;
        // If first attempt and we have a feedback from the server.
        if (!(numOfTry > 1 || StringUtils.isNullOrEmpty(feedbackFromServer))) {
            feedbackInfo = new FeedbackInfo(feedbackFromServer, -1, audioFilePathFromServer, feebackAudioFileDownloadLink, levelId, false, numOfTry);
            // Download the audio hint file if needed.
            if (!StringUtils.isNullOrEmpty(feebackAudioFileDownloadLink) && !FileUtils.isFileExists(audioFilePathFromServer)) {
                activity.tryDownloadingManualHint(feedbackInfo, hintFile, hintInfoMessage);
            }
            return feedbackInfo;
        }
        // Compute feedback
        // Null check on the grounds that server still might return null results.
        if (calculator == null || calculator.getResultPhonemes() == null || calculator.getResultPhonemes().isEmpty()) {
            // Without scored phonemes nothing can be computed, so the server values are passed
            // through unchanged, with no audio download started.
            return new FeedbackInfo(feedbackFromServer, -1, audioFilePathFromServer, feebackAudioFileDownloadLink, levelId, false, numOfTry);
        }

        //If we don't have any feedback from the server and flag enabled
        //to override feedback from the server then compute and override hint.
        boolean overrideServerFeedback = StringUtils.isNullOrEmpty(feedbackFromServer) || forceFeedback;
        if (overrideServerFeedback) {
            if (autoHintDownloader != null) {
                //There can be only one at a time. So if a hint is currently being downloaded then kill it.
                autoHintDownloader.cancelDownload();
            }
            FeedbackCandidate pickedFeedback = null;
            //In case there are no issues with the word then at the end of the loop
            //pickedFeedback is null.
            //In case there are multiple issues we'll pick the worst of the mistakes;
            //among equally bad ones the first is picked.
            int min = PhonemeScoreType.NORMAL.getScore();
            for (Phoneme phoneme : calculator.getResultPhonemes()) {
                // Phonemes with no score type are skipped too, so the getScoreType() calls below
                // never see null.
                if (phoneme.getScoreType() == null || phoneme.getScoreType() == PhonemeScoreType.NORMAL) {
                    continue;
                }

                //Did we get some word level feedback about this problematic phoneme?
                //It is preferred over the phoneme level feedback.
                List<Feedback> feedbacks = findWordFeedbackList(calculator.getWordFeedbackResults(), phoneme);
                FeedbackCandidate candidate = pickFeedback(feedbacks, userPreferredLanguage);
                if (candidate == null) {

                    //If we've found no word level feedback then try to pick feedback from this
                    //very phoneme.
                    candidate = pickFeedback(phoneme.getFeedbackList(), userPreferredLanguage);
                    if (candidate == null) {

                        //No word level or phoneme level feedback exists, so look for the worst
                        //single-index phoneme with feedback inside this phoneme's range.
                        Phoneme preferredPhoneme = findPhonemeWithFeedback(phoneme, calculator.getFullPhonemesWithResult());
                        if (preferredPhoneme != null) {
                            candidate = pickFeedback(preferredPhoneme.getFeedbackList(), userPreferredLanguage);
                        }
                    }
                }

                //Check if we have found a worse scoring phoneme and if we have some feedback for it.
                if (min > phoneme.getScoreType().getScore() && candidate != null) {
                    min = phoneme.getScoreType().getScore();
                    pickedFeedback = candidate;
                }
            }

            // pickFeedback can return a candidate with empty text when the matching entry has no
            // text; that counts as no feedback and falls through to the server values.
            if (pickedFeedback != null && !StringUtils.isNullOrEmpty(pickedFeedback.text)) {
                // The audio path is null here; it is set only once downloadFeedbackAudio finishes
                // and the hint text is still on screen.
                FeedbackInfo info = new FeedbackInfo(pickedFeedback.text, pickedFeedback.feedbackId, null, pickedFeedback.link, levelId, true, numOfTry);

                //We have a feedback to show but don't have the audio hint file. So we download it
                if (!StringUtils.isNullOrEmpty(pickedFeedback.link)) {
                    downloadFeedbackAudio(info, hintFile, hintInfoMessage);
                }

                return info;
            }
        }

        //If we've reached this point then we don't have any feedback for the current level of attempt.
        //So we show whatever the server has sent if anything at all.
        feedbackInfo = new FeedbackInfo(feedbackFromServer, -1, audioFilePathFromServer, feebackAudioFileDownloadLink, levelId, false, numOfTry);
        if (!StringUtils.isNullOrEmpty(feebackAudioFileDownloadLink) && !FileUtils.isFileExists(audioFilePathFromServer)) {
            activity.tryDownloadingManualHint(feedbackInfo, hintFile, hintInfoMessage);
        }

        return feedbackInfo;
    }

    /**
     * Starts one auto-hint download and keeps it in autoHintDownloader so a later call or
     * clearFeedbackCheck can cancel it.
     */
    private void downloadFeedbackAudio(final FeedbackInfo feedbackInfo, final ImageView hintImageView, final TextView infoMessage) {
        if (activity.isActivityClosed() || feedbackInfo == null) {
            return;
        }
        String url = feedbackInfo.getFeedbackAudioFileDownloadLink();
        // A timestamp file name keeps each download from overwriting an earlier hint's audio.
        final String fileName = System.currentTimeMillis() + ".mp3";
        final String directory = AppDirectoryPath.USER_SEARCH_DIRECTORY;
        autoHintDownloader = new AutoHintDLHelper(url, fileName, directory, new SuccessFailureCallback() {
            @Override
            public void onSuccess() {
                if (activity.isActivityClosed()) {
                    return;
                }

                //If the infoMessage is showing the hint text for the current word then show the eye (hint) icon indicating that this hint is available for viewing too.
                String currentInfoMessage = infoMessage.getText().toString();
                // The audio path is attached and the icon shown only if the on-screen message,
                // trimmed and compared ignoring case, still equals this feedback. Otherwise the
                // file is never linked to the FeedbackInfo.
                if (feedbackInfo != null && !StringUtils.isNullOrEmpty(currentInfoMessage) && currentInfoMessage.trim().equalsIgnoreCase(feedbackInfo.getFeedback())) {
                    feedbackInfo.setFeedbackAudioFilePath(directory + "/" + fileName);
                    hintImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                // Nothing to do here.
            }
        });
        autoHintDownloader.startDownloading();
    }

    @VisibleForTesting
    FeedbackGenHelper() {
    }

    /**
     * Returns the first word result whose first feedback entry lies wholly within the phoneme's
     * index range, or null. Only entry 0 is checked against the range.
     */
    private List<Feedback> findWordFeedbackList(List<WordFeedbackResult> feedbacks, Phoneme phoneme) {
        if (feedbacks == null || feedbacks.isEmpty()) {
            return null;
        }
        for (WordFeedbackResult word : feedbacks) {
            List<Feedback> feedbacks1 = word.getFeedbackList();
            if (ListUtils.isNullOrEmpty(feedbacks1)) {
                continue;
            }
            if (feedbacks1.get(0) == null) {
                continue;
            }
            Feedback feedback = feedbacks1.get(0);
            if (feedback.getStartIndex() < phoneme.getStartIndex() ||
                    feedback.getEndIndex() > phoneme.getEndIndex()) {
                continue;
            }
            return feedbacks1;
        }
        return null;
    }

    /**
     * Scans each single index in the bad phoneme's range and returns the lowest-scoring phoneme
     * there that has feedback. Ties keep the earlier index, and null means none scored below
     * NORMAL with feedback.
     */
    private Phoneme findPhonemeWithFeedback(Phoneme badPhoneme, List<Phoneme> fullPhonemesWithResult) {
        if (ListUtils.isNullOrEmpty(fullPhonemesWithResult)) {
            return null;
        }
        int max = PhonemeScoreType.NORMAL.getScore();
        Phoneme worstPhoneme = null;
        for (int i = badPhoneme.getStartIndex(); i <= badPhoneme.getEndIndex(); i++) {
            Phoneme phoneme = findPhonemeAtIndex(i, fullPhonemesWithResult);
            if (phoneme == null) {
                continue;
            }
            if (phoneme.getScoreType() == null) {
                continue;
            }
            if (phoneme.getScoreType().getScore() >= max) {
                continue;
            }
            if (ListUtils.isNullOrEmpty(phoneme.getFeedbackList())) {
                continue;
            }
            max = phoneme.getScoreType().getScore();
            worstPhoneme = phoneme;
        }
        return worstPhoneme;
    }

    /**
     * Matches only phonemes covering exactly one index, where start equals end equals index; the
     * first match wins.
     */
    private Phoneme findPhonemeAtIndex(int index, List<Phoneme> phonemes) {
        for (Phoneme phoneme : phonemes) {
            if (phoneme.getStartIndex() != index ||
                    phoneme.getEndIndex() != index) {
                continue;
            }
            return phoneme;
        }
        return null;
    }

    @VisibleForTesting
    FeedbackCandidate pickFeedback(List<Feedback> feedbacks, String fallbackLanguage) {
        if (feedbacks == null || feedbacks.isEmpty()) {
            return null;
        }
        if (StringUtils.isNullOrEmpty(fallbackLanguage)) {
            // A null or empty fallback is replaced with the default language code, so the fallback
            // check always compares against a real code.
            fallbackLanguage = Language.getDefaultLanguage().getLanguageCode();
        }
        String pickLink = "";
        String pick = "";
        int id = -1;
        for (Feedback feedback : feedbacks) {
            if (StringUtils.isNullOrEmpty(feedback.getLanguage())) {
                continue;
            }
            if (feedback.getLanguage().equalsIgnoreCase(this.preferredLanguage)) {
                return new FeedbackCandidate(feedback.getText(), feedback.getId(), feedback.getLink());
            }
            if (feedback.getLanguage().equalsIgnoreCase(fallbackLanguage)) {
                pick = feedback.getText();
                pickLink = feedback.getLink();
                id = feedback.getId();
            }
        }
        return StringUtils.isNullOrEmpty(pick) ? null : new FeedbackCandidate(pick, id, pickLink);
    }
}
