package us.brinonex.elsa.screens.game.helper;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.speech.server.model.post.AppResponse;
import us.brinonex.elsa.api.speech.server.model.post.ExerciseScoresInfo;
import us.brinonex.elsa.api.speech.server.model.post.ExerciseSummary;
import us.brinonex.elsa.api.speech.server.model.post.ExerciseTrialInfo;
import us.brinonex.elsa.api.speech.server.model.post.ExerciseUserInfo;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ResultMessage;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameResultEntry;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.screens.game.FeedbackInfo;
import us.brinonex.elsa.screens.game.FeedbackMode;
import us.brinonex.elsa.screens.game.base.GameHandler;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamInitInfo;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamServerInfo;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.DoubleUtils;
import us.brinonex.elsa.utils.FloatUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

public class GameSummaryTracker {
    /**
     * One scored try of the current question, holding the phonemes the server returned for it. The
     * attempt number passed in is not kept; only the phoneme list is read, by
     * isAnyPrevChanceFailed.
     */
    private static final class Attempt {
        final List<Phoneme> phonemes;

        private Attempt(int attempt, List<Phoneme> phonemes) {
            this.phonemes = phonemes;
        }
    }

    // Analytics tracker.
    private final AnalyticsTracker analyticsTracker;

    // Current exercise.
    private Exercise currentExercise;

    // Game exercises.
    private final List<Exercise> exercises;

    // Current index of exercise.
    private int currentIndex;

    // Current module, level and question.
    private final Game game;

    // Time at which 'mic' button is pressed for the current question.
    private Map<String, Long> micStartTimes = new HashMap<>();

    // Feedback mode of the current question.
    private String feedbackMode;

    // Word bank tab selected.
    private String wordBankTab;

    // Number of chances for current question.
    private int numOfChances;

    // Network type.
    private String networkType;

    // Stream ID for this question.
    private String streamId;

    // (Current) Attempts of this question.
    private List<Attempt> attempts;

    // Hinted chances.
    private List<Integer> hintedChances;

    // Response time of each chance.
    private List<Long> responseTimes;

    // SNR values of each chance.
    private List<Double> snrValues;

    // Time out count.
    private int timeoutCount;

    // Native speaker play/pronounce count.
    private int nativeSpeakerPlayCount;

    // User playback count.
    private int userPlaybackCount;

    // How many times the feedback popup has been shown for each question.
    private int feedbackPopupCount;

    // Feedback that the user has just seen.
    private FeedbackInfo lastFeedbackInfo;

    // Hint played count.
    private int hintPlayedCount;

    // Auto hint played count.
    private int autoHintPlayedCount;

    // Hint seen count.
    private int hintSeenCount;

    // Auto hint seen count.
    private int autoHintSeenCount;

    // Manual hint available.
    private boolean manualHintAvailable;

    // Favorite state set by the favorite button.
    private Boolean favorite;

    // 'More' button pressed count.
    private int moreButtonPressCount;

    // Video played count.
    private int videoPlayedCount;

    //Translation count
    private int translationPlayedCount;

    // Query time/dictionary
    private long queryTime;

    // Downloading time/ dictionary
    private long downloadTime;

    // Next question.
    private String nextQuestion;

    // Video url
    private String videoUrl;

    // Highest score.
    private int maxScore;

    // Highest native exercise score.
    private int maxNsScore;

    // Highest ONS exercise score.
    private int maxOnsScore;

    private String packetType;

    // Game handler, where the card results and scores are managed.
    private final GameHandler gameHandler;

    // Last sentence decoded state
    private Boolean sentenceDecoded;

    //Speed mode list
    private List<String> speedModes;

    private String recommendedBy;

    // Intonation score (Sentence stress game).
    private int intonationScore;

    // Intonation checked in feedback (Sentence stress game).
    private int intonationFeedbackCount;

    // Pronunciation tab pressed in feedback (Sentence stress game).
    private int pronunciationCheckedCount;

    // Intonation hint shown (Sentence stress game).
    private boolean intonationHintShown;

    public GameSummaryTracker(Game game) {
        this(game, null);
    }

    public GameSummaryTracker(Game game, GameHandler gameHandler) {
        this.game = game;
        this.gameHandler = gameHandler;

        // Without a game or its data, an empty exercise list is used so that index lookups stay in
        // range.
        if (game != null && game.getGameData() != null) {
            this.exercises = game.getGameData().getExercises();
        } else {
            this.exercises = new ArrayList<>();
        }

        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        reset();
    }

    private ExerciseTrialInfo createTrialInfo(String question) {
        Integer exerciseIdValue = currentExercise == null ? null : currentExercise.getId();
        String exerciseId;

        // A missing id or -1 is sent as an empty string.
        if (exerciseIdValue == null || exerciseIdValue == -1) {
            exerciseId = "";
        } else {
            exerciseId = String.valueOf(exerciseIdValue);
        }

        String gameId = game.getModuleId();
        String facet = "";
        String questionInProgress = "";
        LessonModule module;

        // Modules that LessonModule does not recognise use the lesson id and a zero-based index.
        if ((module = LessonModule.fromModule(game.getModuleId())) == null) {
            facet = game.getLessonId();
            questionInProgress = String.valueOf(currentIndex);

        } else {
            switch (module) {
                case CHALLENGE:
                    // Challenges are grouped by today's date rather than a lesson, always as
                    // question 0.
                    facet = DateUtils.getYMDFormat(System.currentTimeMillis());
                    questionInProgress = "0";
                    break;

                case ASK_ELSA:
                    facet = "0";
                    questionInProgress = "0";
                    break;

                case ASSESSMENT:
                    // Assessment reports a one-based question number and leaves the facet empty.
                    questionInProgress = String.valueOf(currentIndex + 1);
                    break;

                case ONBOARDING:
                    facet = game.getLessonId();
                    questionInProgress = String.valueOf(currentIndex);
                    break;

                case CUSTOM_LIST:
                    facet = game.getLessonId();
                    questionInProgress = String.valueOf(currentIndex);
                    break;
            }
        }

        return new ExerciseTrialInfo(exerciseId, gameId, facet, questionInProgress, game.getGameType().toString(), question);
    }

    private ExerciseUserInfo createUserInfo() {
        StringBuilder userInformation = new StringBuilder();
        DeviceConfig deviceConfig = GlobalContext.get(GlobalContext.DEVICE_CONFIG);

        if (deviceConfig != null) {
            userInformation.append(deviceConfig.deviceId);
            userInformation.append(", brand : ");
            userInformation.append(deviceConfig.brand);
            userInformation.append(", model : ");
            userInformation.append(deviceConfig.model);
        }

        String devModel = Build.VERSION.RELEASE;
        String elsaAppVersion = String.valueOf(272);
        // Without a profile, the native language is sent as an empty string.
        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        String elsaUserLanguage = userProfile != null ? userProfile.getNativeLanguage() : "";
        String subscription = SubscriptionUtils.getCurrentSubscriptionTitle();
        return new ExerciseUserInfo(userInformation.toString(), devModel, elsaAppVersion, elsaUserLanguage, subscription);
    }

    /**
     * Full restart: it also clears the feedback mode, word bank tab and recommendation, and
     * returns to the first exercise.
     */
    private void reset() {
        currentIndex = 0;
        loadCurrentExercise();
        feedbackMode = "";
        wordBankTab = "";
        recommendedBy = "";

        // The lists must exist before resetQuestionState runs, because it clears them without null
        // checks except for speedModes.
        attempts = new ArrayList<>();
        hintedChances = new ArrayList<>();
        responseTimes = new ArrayList<>();
        snrValues = new ArrayList<>();
        speedModes = new ArrayList<>();

        networkType = "";
        streamId = "";
        maxScore = 0;
        maxNsScore = 0;
        maxOnsScore = 0;
        packetType = "";

        intonationScore = 0;
        pronunciationCheckedCount = 0;
        intonationFeedbackCount = 0;
        intonationHintShown = false;

        resetQuestionState();
    }

    /**
     * Per-question state only. The feedback mode, word bank tab, recommendation and last
     * sentenceDecoded value carry over to the next question.
     */
    private void resetQuestionState() {
        numOfChances = 0;
        nativeSpeakerPlayCount = 0;
        userPlaybackCount = 0;
        feedbackPopupCount = 0;
        timeoutCount = 0;
        hintPlayedCount = 0;
        autoHintPlayedCount = 0;
        hintSeenCount = 0;
        autoHintSeenCount = 0;

        attempts.clear();
        micStartTimes.clear();
        hintedChances.clear();
        responseTimes.clear();
        networkType = "";
        snrValues.clear();
        networkType = "";
        streamId = "";
        maxScore = 0;
        maxNsScore = 0;
        maxOnsScore = 0;
        manualHintAvailable = false;
        favorite = null;
        moreButtonPressCount = 0;
        videoPlayedCount = 0;
        translationPlayedCount = 0;
        // -1 marks query and download time as not measured, so recordQuestionPlayed leaves them
        // out.
        queryTime = -1;
        downloadTime = -1;
        videoUrl = "";
        packetType = "";

        intonationScore = 0;
        pronunciationCheckedCount = 0;
        intonationFeedbackCount = 0;
        intonationHintShown = false;

        // Guarded because speedModes may also be created lazily by trackSpeedMode.
        if (speedModes != null) {
            speedModes.clear();
        }
    }

    private void loadCurrentExercise() {
        // Past the end, or when there are no exercises, the current exercise becomes null and
        // trial info sends an empty exercise id.
        if (exercises.isEmpty() || currentIndex >= exercises.size()) {
            currentExercise = null;
            return;
        }

        currentExercise = exercises.get(currentIndex);
    }

    void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public int getNumOfChances() {
        return numOfChances;
    }

    /**
     * Check whether any of previous chances is failed, for the given phoneme.
     */
    public boolean isAnyPrevChanceFailed(Phoneme phoneme) {
        // Walks attempts from newest to oldest and matches phonemes by their start and end index
        // only. A phoneme with no score type counts as failed, the same as ERROR. Returns false
        // when no attempt has been stored yet.
        if (attempts.size() >= 1) {
            for (int i = attempts.size() - 1; i >= 0; i--) {
                for (Phoneme phn : attempts.get(i).phonemes) {
                    if (phn.getStartIndex() != phoneme.getStartIndex() || phn.getEndIndex() != phoneme.getEndIndex()) {
                        continue;
                    }

                    // Check whether the current phoneme in the previous attempt is failed or not
                    if (phn.getScoreType() == null || phn.getScoreType() == PhonemeScoreType.ERROR) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The played event is sent before the index moves and the counters reset, so it describes the
     * question just finished.
     */
    public void moveToNextQuestion() {
        trackQuestionPlayedEvent();
        currentIndex += 1;
        loadCurrentExercise();
        resetQuestionState();
    }

    public void onFavoriteButtonTapped(boolean favorite) {
        this.favorite = favorite;
    }

    public void onFeedbackPopupShown() {
        feedbackPopupCount++;
    }

    public void onHintPlayButtonPress(boolean isAutoHint) {
        hintSeenCount++;

        if (isAutoHint) {
            autoHintSeenCount++;
        }
    }

    public void onHintShown(FeedbackInfo feedbackInfo) {
        // A null feedback counts as a manual hint.
        boolean autoHint = feedbackInfo != null && feedbackInfo.isAutoHint();

        // A hint is counted at most once per chance number. The chance list is cleared on every
        // question reset, so each question counts afresh.
        if (!hintedChances.contains(numOfChances)) {
            this.lastFeedbackInfo = feedbackInfo;
            hintPlayedCount++;
            if (autoHint) autoHintPlayedCount++;
            hintedChances.add(numOfChances);
        }
    }

    public void onIntonationFeedbackPress() {
        intonationFeedbackCount++;
    }

    public void onIntonationHintShown() {
        intonationHintShown = true;
    }

    public void onIntonationTabPress() {
        pronunciationCheckedCount++;
    }

    /**
     * The index is overwritten before the trial info is built, so the summary names the given
     * exercise.
     */
    public void onListeningGameFinished(String question, int totalScore, int exerciseIndex) {
        currentIndex = exerciseIndex;
        loadCurrentExercise();
        // Only the total score is sent; the NS, global and ONS slots stay null.
        ExerciseScoresInfo exerciseScoresInfo = new ExerciseScoresInfo(null, null, null, totalScore);
        ExerciseSummary summary = new ExerciseSummary("", AppResponse.OK.name(),
                createUserInfo(), createTrialInfo(question), exerciseScoresInfo, new StreamServerInfo(null, null));
        postSummary(summary);
    }

    public void onMoreButtonPress() {
        moreButtonPressCount++;
    }

    public void onNativeSpeakerPlayButtonPress() {
        nativeSpeakerPlayCount++;
    }

    public void onNextQuestionShown(String question) {
        this.nextQuestion = question;
    }

    public void onQuitLevel(String question) {
        trackQuestionTransition("Quit", "", false);

        Map<String, Object> quitLevelProperties = new HashMap<>();
        // The quit is logged first as a question transition with the action "Quit", then as its
        // own level event.
        quitLevelProperties.put("Module Id", game.getModuleId());
        quitLevelProperties.put("Level Id", game.getLessonId());
        quitLevelProperties.put("Game Type", game.getGameType().getGameType());
        quitLevelProperties.put("Question Id", currentIndex);
        quitLevelProperties.put("Number Of Try", numOfChances);
        quitLevelProperties.put("Question In Progress", question);
        if (analyticsTracker != null) {
            analyticsTracker.recordEventWithParams(AnalyticsEvent.LEVEL_QUIT, quitLevelProperties);
        }
    }

    public void onRestartButtonPress() {
        reset();
    }

    public void onSkipButtonPress() {
        moveToNextQuestion();
    }

    /**
     * A failed stream counts both as a timeout and as a chance. It skips recordAttempt, so the
     * tried event carries zero scores, no SNR and is marked as a timeout.
     */
    public void onStreamFailed(StreamInitInfo streamInitInfo, String question, AppResponse response, int averageUpSpeedKbps) {
        timeoutCount++;
        numOfChances += 1;
        String exerciseStreamId = streamInitInfo != null ? streamInitInfo.getStreamId() : "";

        recordQuestionTried(question, exerciseStreamId, 0, 0, 0,
                -1, "", false, averageUpSpeedKbps, true, false, false, null, null);
        // No scores are known for a failed stream, so every score field stays null.
        ExerciseScoresInfo exerciseScoresInfo = new ExerciseScoresInfo(null, null, null, null);
        ExerciseSummary summary = new ExerciseSummary(exerciseStreamId, response.toString(),
                createUserInfo(), createTrialInfo(question), exerciseScoresInfo, toServerInfo(streamInitInfo));
        postSummary(summary);
    }

    public void onStreamFinished(StreamInitInfo streamInitInfo, String question, GameScoreCalculator scoreCalculator,
                                 SpeechRecorderResult result, String streamSentence, int averageUpSpeedKbps) {
        recordAttempt(streamInitInfo, question, scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(), scoreCalculator.getOverallScorePercentageUser(),
                result.getSnr() != null ? result.getSnr() : 0, "", streamSentence, new ArrayList<Phoneme>(), null, averageUpSpeedKbps, false,
                result.isHasSpeech(), result.isInitialSilence(), null, result.isSentenceDecoded());
    }

    public void onStreamFinished(StreamInitInfo streamInitInfo, String question, GameScoreCalculator scoreCalculator,
                                 SpeechRecorderResult result, int averageUpSpeedKbps) {
        recordScoredAttempt(streamInitInfo, question, scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(), scoreCalculator.getOverallScorePercentageUser(),
                result, "", scoreCalculator.getResultPhonemes(), scoreCalculator.isFakeYellowShown(), averageUpSpeedKbps, null);
    }

    public void onStreamFinished(StreamInitInfo streamInitInfo, String question, GameScoreCalculator scoreCalculator,
                                 SpeechRecorderResult result, int averageUpSpeedKbps, Boolean snrNoticeShown) {
        recordScoredAttempt(streamInitInfo, question, scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(), scoreCalculator.getOverallScorePercentageUser(),
                result, "", scoreCalculator.getResultPhonemes(), scoreCalculator.isFakeYellowShown(), averageUpSpeedKbps, snrNoticeShown);
    }

    public void onTimeOut(StreamInitInfo streamInitInfo, String question, GameScoreCalculator scoreCalculator,
                          int averageUpSpeedKbps) {
        timeoutCount++;

        recordAttempt(streamInitInfo, question, scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(), scoreCalculator.getOverallScorePercentageUser(),
                -1, "", "", scoreCalculator.getResultPhonemes(),
                scoreCalculator.isFakeYellowShown(), averageUpSpeedKbps, true, false, false, null, null);
    }

    public void onTranslationPlayed() {
        translationPlayedCount++;
    }

    public void onUserPlaybackButtonPress() {
        userPlaybackCount++;
    }

    public void onVideoPlayed() {
        videoPlayedCount++;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setIntonationScore(int intonationScore) {
        this.intonationScore = intonationScore;
    }

    public void setManualHintAvailable(boolean manualHintAvailable) {
        this.manualHintAvailable = manualHintAvailable;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void switchFeedbackMode(boolean isRegular) {
        this.feedbackMode = isRegular ? FeedbackMode.REGULAR.toString() : FeedbackMode.ADVANCED.toString();
    }

    /**
     * The start time is stored even when there is no analytics tracker, so response times can
     * still be measured.
     */
    public void trackMicStartedEvent(String question) {
        micStartTimes.put(question, System.currentTimeMillis());

        // Record analytics event.
        if (analyticsTracker != null) {
            Map<String, Object> properties = new HashMap<>();

            if (!StringUtils.isNullOrEmpty(game.getLessonId())) {
                properties.put("Level Id", game.getLessonId());
            }

            properties.put("Module Id", game.getModuleId());
            properties.put("Question", question);
            properties.put("Question Id", currentIndex);
            properties.put("Question Type", game.getQuestionType().toString());
            properties.put("Game Type", game.getGameType().getGameType());

            if (!StringUtils.isNullOrEmpty(wordBankTab)) {
                properties.put("Word Bank Tab", wordBankTab);
            }

            analyticsTracker.recordEventWithParams(AnalyticsEvent.MIC_STARTED, properties);
        }
    }

    public void trackPermissionsRequestedEvent(String status, Boolean mediaAccess, Boolean microphoneAccess) {
        if (analyticsTracker != null) {
            Map<String, Object> permissionsDetails = new HashMap<>();
            permissionsDetails.put("Status", status);

            if (mediaAccess != null) {
                permissionsDetails.put("Media Access", mediaAccess ? "OK" : "DENIED");
            }

            if (microphoneAccess != null) {
                permissionsDetails.put("Microphone Access", microphoneAccess ? "OK" : "DENIED");
            }

            analyticsTracker.recordEventWithParams(AnalyticsEvent.PERMISSIONS_REQUESTED, permissionsDetails);
        }
    }

    public void trackQuestionPlayedEvent() {
        trackQuestionTransition("Forward", "", false);
    }

    public void trackQuestionPlayedEvent(String nextAction) {
        trackQuestionTransition(nextAction, "", false);
    }

    /**
     * With a game handler, scores come from its stored result for the current index. Otherwise,
     * and always for the word bank, the maxima tracked in recordQuestionTried are used.
     */
    private void trackQuestionTransition(String nextAction, String wordBankTab,
                                         boolean isWordBankDialogOpen) {
        // Use the game handler's result entry unless called from the word bank
        if (gameHandler != null && !isWordBankDialogOpen) {
            // Getting the last seen result, and some important data to be logged
            GameResultEntry resultEntry = gameHandler.getResultEntry(currentIndex);

            // Results from the game handler
            float averageNsScore = resultEntry == null ? 0 : resultEntry.getTotalNativeScoreUser();
            float averageOnsScore = resultEntry == null ? 0 : resultEntry.getOverallNativeScorePercentageUser();
            int exerciseScore = resultEntry == null ? 0 : resultEntry.getTotalScore();
            String streamId = resultEntry == null ? "" : resultEntry.getStreamId();
            // With no stored result, the question text falls back to the last value given through
            // onNextQuestionShown or updateDictionaryValues.
            String streamSentence = resultEntry == null ? nextQuestion : resultEntry.getStreamSentence();

            // Registering analytics event
            this.recordQuestionPlayed(streamSentence, exerciseScore, streamId, (int) averageNsScore, (int) averageOnsScore,
                    nextAction, manualHintAvailable, wordBankTab);
        } else {
            // Logging analytics event
            this.recordQuestionPlayed(nextQuestion, maxScore, streamId, maxNsScore, maxOnsScore,
                    nextAction, false, wordBankTab);
        }
    }

    public void trackQuestionTriedD0Event(String question) {
        if (analyticsTracker != null) {
            Map<String, Object> properties = new HashMap<>();

            if (!StringUtils.isNullOrEmpty(game.getModuleId()))
                properties.put("Module Id", game.getModuleId());

            if (!StringUtils.isNullOrEmpty(game.getLessonId()))
                properties.put("Level Id", game.getLessonId());

            if (!StringUtils.isNullOrEmpty(question)) {
                properties.put("Question", question);
            }

            if (game.getGameType() != null) {
                properties.put("Game Type", game.getGameType().getGameType());
            }

            analyticsTracker.recordEventWithParams(AnalyticsEvent.QUESTION_TRIED_D0, properties);
        }
    }

    /**
     * Speed modes build up per question and are sent as a JSON array on QUESTION_PLAYED.
     */
    public void trackSpeedMode(String speedMode) {
        if(speedModes == null) {
            speedModes = new ArrayList<>();
        }

        speedModes.add(speedMode);
    }

    /**
     * Word bank transitions always report "Quit" and take the fallback branch that uses the
     * tracked maxima.
     */
    public void trackWordBankQuestionPlayedEvent(String wordBankTab) {
        trackQuestionTransition("Quit", wordBankTab, true);
    }

    public void updateDictionaryValues(String nextQuestion, long downloadTime, long queryTime) {
        this.nextQuestion = nextQuestion;
        this.queryTime = queryTime;
        this.downloadTime = downloadTime;
    }

    public void updateRecommendedBy(String recommendedBy) {
        this.recommendedBy = recommendedBy;
    }

    /**
     * Advances the same way as moveToNextQuestion but emits no question-played event.
     */
    public void updateTracker() {
        currentIndex = currentIndex + 1;
        loadCurrentExercise();
        resetQuestionState();
    }

    /**
     * Jumps to an arbitrary index from the word bank and starts fresh per-question counters. The
     * selected tab stays until reset().
     */
    public void updateWordBankSelection(String checkedTab, int newIndex) {
        this.wordBankTab = checkedTab;
        this.currentIndex = newIndex;
        loadCurrentExercise();
        resetQuestionState();
    }

    private void recordQuestionPlayed(String question, int highestScore, String streamId,
                                      int highestNsScore, int highestOnsScore, String nextAction, boolean manualHintAvailable,
                                      String wordBankTab) {
        if (analyticsTracker != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("Module Id", game.getModuleId());

            if (!StringUtils.isNullOrEmpty(game.getLessonId())) {
                properties.put("Level Id", game.getLessonId());
            }

            properties.put("Question", question);
            properties.put("Question Id", currentIndex);
            // The onboarding module always reports the ONBOARDING question type, whatever the game
            // says.
            QuestionType questionType = game.getModuleId().equals(LessonModule.ONBOARDING.getModule()) ? QuestionType.ONBOARDING
                    : game.getQuestionType();
            properties.put("Question Type", questionType.toString());
            properties.put("Game Type", game.getGameType().getGameType());
            properties.put("Highest Score", highestScore);
            properties.put("Number Of Try", numOfChances);
            properties.put("Native Speaker Play Count", nativeSpeakerPlayCount);
            properties.put("User Playback Count", userPlaybackCount);

            if (!StringUtils.isNullOrEmpty(feedbackMode)) {
                properties.put("Feedback", feedbackMode);
                properties.put("Feedback Popup Shown Count", feedbackPopupCount);
            }

            if (!StringUtils.isNullOrEmpty(streamId)) {
                properties.put("Stream ID", streamId);
            }

            // Sentence stress games always report 0 for the highest NS score.
            if (game.getGameType().getGameType().equalsIgnoreCase(GameType.SENTENCE_STRESS.getGameType())) {
                properties.put("Highest NS Exercise", 0);
            } else {
                properties.put("Highest NS Exercise", highestNsScore);
            }

            properties.put("Highest ONS Exercise", highestOnsScore);
            properties.put("Number Of Timeout", timeoutCount);
            properties.put("Hint Played Count", hintPlayedCount);
            properties.put("Auto Hint Played Count", autoHintPlayedCount);
            properties.put("Hint Seen Count", hintSeenCount);
            properties.put("Has Manual Feedback", manualHintAvailable);
            properties.put("Auto Hint Seen Count", autoHintSeenCount);

            if (!StringUtils.isNullOrEmpty(nextAction)) {
                properties.put("Next Action", nextAction);
            }

            if (!StringUtils.isNullOrEmpty(networkType)) {
                properties.put("Network Type", networkType);
            }

            properties.put("Avg SNR", computeAvgSnr());
            properties.put("Avg Norm Response Time", computeAvgResponseTime());

            if (!StringUtils.isNullOrEmpty(wordBankTab))
                properties.put("Word Bank Tab", wordBankTab);

            if (sentenceDecoded != null) {
                properties.put("Sentence Decoded", sentenceDecoded);
            }

            if (favorite != null)
                properties.put("Favorite Added", favorite);

            properties.put("Number Of Favorites", LearningEngine.getNumOfFavorites());
            properties.put("More Played Count", moreButtonPressCount);
            properties.put("Video Played Count", videoPlayedCount);

            if (!StringUtils.isNullOrEmpty(videoUrl)) {
                properties.put("Video", videoUrl);
            }

            // -1 is the "not measured" value set in resetQuestionState, so these fields appear
            // only after updateDictionaryValues.
            if (queryTime != -1)
                properties.put("Query Time", queryTime);

            if (downloadTime != -1)
                properties.put("Downloading Time", downloadTime);

            // The translation count is reported only for conversation games.
            if (translationPlayedCount != -1 && game.getGameType().getGameType().equalsIgnoreCase(GameType.CONVERSATION.toString())) {
                properties.put("Translation Played Count", translationPlayedCount);
            }

            if (!ListUtils.isNullOrEmpty(speedModes)) {
                properties.put("Playback Speed", GsonFactory.get().toJson(speedModes));
            }

            if (!StringUtils.isNullOrEmpty(packetType)) {
                properties.put("Packet Type", packetType);
            }

            // Intonation fields are sent only for sentence stress games.
            if (game.getGameType() == GameType.SENTENCE_STRESS) {
                properties.put("Intonation score", intonationScore);
                properties.put("Intonation Feedback Checked Count", intonationFeedbackCount);
                properties.put("Pronunciation Checked Count", pronunciationCheckedCount);
                properties.put("Intonation Hint Shown", intonationHintShown);
            }

            if (!StringUtils.isNullOrEmpty(recommendedBy)) {
                properties.put("Recommended By", recommendedBy);
            }

            analyticsTracker.recordEventWithParams(AnalyticsEvent.QUESTION_PLAYED, properties);
        }
    }

    private void recordScoredAttempt(StreamInitInfo streamInitInfo, String question, int averageScore,
                                     float averageNsScore, float averageOnsScore, float userAverageNsScore,
                                     float userAverageOnsScore, SpeechRecorderResult result, String streamSentence,
                                     List<Phoneme> phonemes, Boolean fakeYellowShown, int averageUpSpeedKbps,
                                     Boolean snrNoticeShown) {
        recordAttempt(streamInitInfo, question, averageScore, averageNsScore, averageOnsScore, userAverageNsScore,
                userAverageOnsScore, result.getSnr() != null ? result.getSnr() : 0, "", streamSentence, phonemes, fakeYellowShown, averageUpSpeedKbps,
                false, result.isHasSpeech(), result.isInitialSilence(), snrNoticeShown, result.isSentenceDecoded());
    }

    private void recordAttempt(StreamInitInfo streamInitInfo, String question, int averageScore,
                               float averageNsScore, float averageOnsScore, float userAverageNsScore,
                               float userAverageOnsScore, double snr, String assessmentStatus, String
                                       streamSentence, List<Phoneme> phonemes,
                               Boolean fakeYellowShown, int averageUpSpeedKbps, boolean isTimeOut,
                               boolean hasSpeech, boolean initialSilence, Boolean snrNoticeShown,
                               Boolean sentenceDecoded) {
        // The count goes up before the event is recorded, so "Number Of Try" includes this try;
        // the first try reports 1. Empty or null phoneme lists are not stored as attempts.
        numOfChances += 1;
        if (phonemes != null && !phonemes.isEmpty()) {
            attempts.add(new Attempt(numOfChances, phonemes));
        }

        String exerciseStreamId = streamInitInfo != null ? streamInitInfo.getStreamId() : "";
        recordQuestionTried(question, exerciseStreamId, averageScore, (int) userAverageNsScore,
                (int) userAverageOnsScore, DoubleUtils.round(snr, 3), streamSentence,
                fakeYellowShown, averageUpSpeedKbps, isTimeOut, hasSpeech, initialSilence, snrNoticeShown, sentenceDecoded);
        GlobalScoreHandler globalScoreHandler = new GlobalScoreHandler();

        // The first score slot receives the ONS percentage and the third slot receives the NS
        // score. Both are rounded to 2 places, as is the global average.
        Float exerciseAverageNsScore = FloatUtils.round(averageOnsScore, 2);
        Float globalAverageNsScore = FloatUtils.round(globalScoreHandler.getGlobalAverageNativePercentage(), 2);
        Float originalAverageOnsScore = FloatUtils.round(averageNsScore, 2);

        AppResponse status = isTimeOut ? AppResponse.TIMEOUT : AppResponse.OK;

        // A timeout always reports TIMEOUT. Otherwise a non-empty assessmentStatus wins over OK;
        // every caller here passes "", so the result is OK.
        String streamServerResult = isTimeOut ? status.toString() : StringUtils.isNullOrEmpty(assessmentStatus)
                ? status.toString() : assessmentStatus;

        ExerciseScoresInfo exerciseScoresInfo = new ExerciseScoresInfo(exerciseAverageNsScore, globalAverageNsScore,
                originalAverageOnsScore, averageScore);
        ExerciseSummary summary = new ExerciseSummary(exerciseStreamId, streamServerResult,
                createUserInfo(), createTrialInfo(question), exerciseScoresInfo, toServerInfo(streamInitInfo));
        postSummary(summary);
    }

    private StreamServerInfo toServerInfo(StreamInitInfo streamInitInfo) {
        return streamInitInfo != null ? streamInitInfo.getServerInfo() : new StreamServerInfo(null, null);
    }

    /**
     * The summary is posted asynchronously. Both callbacks ignore the outcome, so a failed post is
     * neither retried nor reported.
     */
    private void postSummary(ExerciseSummary exerciseSummary) {
        Call<ResultMessage> call = UserServerClientConfig.getUserServerInterface()
                .postExerciseSummary(exerciseSummary);
        call.enqueue(new CustomCallback<ResultMessage>() {
            @Override
            public void response(Call<ResultMessage> call, Response<ResultMessage> response) {


            }

            @Override
            public void failure(Call<ResultMessage> call, Throwable t) {

            }
        });
    }

    private void recordQuestionTried(String question,
                                     String streamId,
                                     int averageScore,
                                     int averageNsScore,
                                     int averageOnsScore,
                                     double snr,
                                     String streamSentence,
                                     Boolean fakeYellowShown,
                                     int averageUpSpeedKbps,
                                     boolean isTimeOut,
                                     Boolean hasSpeech,
                                     Boolean initialSilence,
                                     Boolean snrNoticeShown,
                                     Boolean sentenceDecoded) {
        // With no analytics tracker this returns before anything else runs. The stream id, the max
        // scores, the SNR and response time lists, sentenceDecoded and networkType then keep their
        // old values for the question-played event.
        if (analyticsTracker == null)
            return;

        Map<String, Object> properties = new HashMap<>();

        if (lastFeedbackInfo != null) {
            String hint = lastFeedbackInfo.getFeedback();
            int hintID = lastFeedbackInfo.getFeedbackID();
            // The feedback is consumed here, so a hint is attached only to the first tried event
            // after onHintShown.
            lastFeedbackInfo = null;

            if (!StringUtils.isNullOrEmpty(hint)) {
                properties.put("Hint", hint);
            }

            if (hintID != -1) {
                properties.put("Hint ID", hintID);
            }
        }

        if (!StringUtils.isNullOrEmpty(question)) {
            properties.put("Question", question);
        }

        properties.put("Question Id", currentIndex);
        properties.put("Question Type", game.getQuestionType().toString());
        properties.put("Game Type", game.getGameType().getGameType());

        // The latest non-empty stream id is kept for the fallback branch of
        // trackQuestionTransition.
        if (!StringUtils.isNullOrEmpty(streamId)) {
            this.streamId = streamId;
            properties.put("Stream ID", streamId);
        }

        properties.put("Module Id", game.getModuleId());
        properties.put("Score", averageScore);

        // The running maxima for this question feed the QUESTION_PLAYED event whenever no game
        // handler result is used.
        if (maxScore < averageScore) {
            maxScore = averageScore;
        }

        properties.put("NS Exercise", averageNsScore);

        if (maxNsScore < averageNsScore) {
            maxNsScore = averageNsScore;
        }

        properties.put("ONS Exercise", averageOnsScore);

        if (maxOnsScore < averageOnsScore) {
            maxOnsScore = averageOnsScore;
        }

        properties.put("Number Of Try", numOfChances);
        properties.put("Native Speaker Play Count", nativeSpeakerPlayCount);
        properties.put("User Playback Count", userPlaybackCount);

        // -1 means no SNR. Stream failures and timeouts pass -1, so they add nothing to the SNR
        // average.
        if (snr != -1) {
            properties.put("SNR", snr);
            snrValues.add(snr);
        }

        if (!StringUtils.isNullOrEmpty(game.getLessonId())) {
            properties.put("Level Id", game.getLessonId());
        }

        if (!StringUtils.isNullOrEmpty(feedbackMode)) {
            properties.put("Feedback", feedbackMode);
            properties.put("Feedback Popup Shown Count", feedbackPopupCount);
        }

        if (!StringUtils.isNullOrEmpty(wordBankTab)) {
            properties.put("Word Bank Tab", wordBankTab);
        }

        if (!StringUtils.isNullOrEmpty(recommendedBy)) {
            properties.put("Recommended By", recommendedBy);
        }

        if (!StringUtils.isNullOrEmpty(streamSentence) && game.getGameType() == GameType.ASSESSMENT) {
            properties.put("Status", streamSentence);
        }

        if (fakeYellowShown != null) {
            properties.put("Fake Yellow Shown", fakeYellowShown);
        }

        // Mic start times are keyed by the question text and cleared on every question reset. A
        // try whose question text was never passed to trackMicStartedEvent reports no response
        // time.
        if (!StringUtils.isNullOrEmpty(question) && micStartTimes.get(question) != null) {
            long timeInterval = System.currentTimeMillis() - micStartTimes.get(question);

            if (timeInterval > 0 && question.length() > 0) {
                // Integer division of milliseconds by the number of characters in the question.
                // For example, 3000 ms for a 12-character question gives 250.
                long normResponseTime = timeInterval / question.length();
                properties.put("Response Time", timeInterval);
                properties.put("Norm Response Time", normResponseTime);
                properties.put("Exercise Length", question.length());

                // Timed-out tries are still reported on the event, but they are left out of the
                // average that QUESTION_PLAYED sends.
                if (!isTimeOut) {
                    responseTimes.add(normResponseTime);
                }
            }
        }

        if (averageUpSpeedKbps != -1) {
            properties.put("Average Upload Speed Kbps", averageUpSpeedKbps);
        }

        properties.put("Is Timeout", isTimeOut);

        if (hasSpeech != null) {
            properties.put("Has Speech", hasSpeech);
        }

        if (sentenceDecoded != null) {
            this.sentenceDecoded = sentenceDecoded;
            properties.put("Sentence Decoded", sentenceDecoded);
        }

        if (initialSilence != null) {
            properties.put("Initial Silence", initialSilence);
        }

        properties.put("Number Of Timeout", timeoutCount);

        if (snrNoticeShown != null) {
            properties.put("SNR notice shown", snrNoticeShown);
        }

        // The network type is refreshed on every try and reused by the next question-played event.
        networkType = NetworkUtils.getNetworkType();
        properties.put("Network Type", networkType);
        analyticsTracker.recordEventWithParams(AnalyticsEvent.QUESTION_TRIED, properties);
    }

    // Get the average SNR.
    private int computeAvgSnr() {
        int cnt = 0;
        int avgSnr = 0;

        for (Double snr : snrValues) {
            // The compound assignment narrows each running sum from double to int. For example,
            // SNR values 12.4 and 8.9 give 12, then 20, and the method returns 20 / 2 = 10. It
            // returns -1 when no SNR was recorded for the question.
            avgSnr += snr;
            cnt++;
        }

        return cnt == 0 ? -1 : avgSnr / cnt;
    }

    // Get the average response time.
    private int computeAvgResponseTime() {
        int cnt = 0;
        int avgRspTime = 0;

        for (Long rspTime : responseTimes) {
            // The compound assignment narrows the running long sum to int. For example, 120 and 95
            // give 215 / 2 = 107, using integer division. It returns -1 when no response time was
            // kept.
            avgRspTime += rspTime;
            cnt++;
        }

        return cnt == 0 ? -1 : avgRspTime / cnt;
    }
}
