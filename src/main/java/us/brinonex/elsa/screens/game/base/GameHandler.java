package us.brinonex.elsa.screens.game.base;

import android.content.Intent;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.LessonScore;
import us.brinonex.elsa.api.user.server.model.post.Scores;
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore;
import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameResultEntry;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.prefs.helper.WordListDataPrefsHandler;
import us.brinonex.elsa.prefs.model.WordListExerciseEntry;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.ftue.d0.chatbot.ChatActivity;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.helper.InfluencerTopicsHelper;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.screens.helper.UserStateHandler;
import us.brinonex.elsa.screens.home.word.list.WordListReviewScreen;
import us.brinonex.elsa.screens.level.celebrity.InfluencerResultScreen;
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Collects per-exercise results for one game and, when the game ends, posts them to the lesson
 * results endpoint, applies the server-computed scores locally and navigates to the result screen.
 * resultEntryList holds at most one entry per distinct stream sentence.
 */
public class GameHandler {
    protected final ScreenBase activity;
    protected final Game game;
    protected final List<GameResultEntry> resultEntryList;
    protected final boolean isFromD0Initiative;
    protected final boolean isFromCoach;
    private final boolean isWordList;
    private final boolean isOnboarding;
    private final String topicId;
    private WordListDataPrefsHandler wordListHandler;

    /**
     * Public entry point for ordinary lessons: not a word list, not onboarding, and an empty topic
     * id.
     */
    public GameHandler(ScreenBase activity, Game game, boolean isFromD0Initiative, boolean isFromCoach) {
        this(activity, game, false, false, "", isFromD0Initiative, isFromCoach);
    }

    public GameHandler(ScreenBase activity, Game game, boolean isWordList,
                boolean isOnboarding, String topicId, boolean isFromD0Initiative, boolean isFromCoach) {
        this.activity = activity;
        this.game = game;
        this.isWordList = isWordList;
        this.isOnboarding = isOnboarding;
        this.isFromD0Initiative = isFromD0Initiative;
        this.isFromCoach = isFromCoach;
        this.topicId = topicId;
        resultEntryList = new ArrayList<>();
    }

    /**
     * True only when a user state exists and it lists at least one assessment test.
     */
    private boolean hasAssessmentTests() {
        UserState userState = GlobalContext.get(GlobalContext.PREFS).getUserState();
        return userState != null && !ListUtils.isNullOrEmpty(userState.getAssessmentTests());
    }

    private void saveLocalLessons2() {
        GlobalContext.get(GlobalContext.PREFS).getContentPrefs()
                .saveLocalLessons(GlobalContext.get(GlobalContext.CONTENT_HOLDER).getAllLessons());
    }

    /**
     * Cancels only while the activity is still open and the dialog is showing. An
     * IllegalStateException from a window that is already detached is printed and swallowed, so a
     * late callback cannot crash the screen.
     */
    protected void cancelProgressDialog(CustomProgressDialog dialog) {
        try {
            if (!activity.isActivityClosed() && dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * In word list mode the scores come from the word list prefs entries and not from
     * resultEntryList, with score and max score sent as 0. The handler is kept in a field so that
     * handleScoreResponse can report the final score to it. Text length is 0 for a null or empty
     * sentence.
     */
    private List<Scores> buildScores() {
        //List of detailed score results for each exercise (in the case of word list - each word).
        List<Scores> scoresList = new ArrayList<>();

        if (isWordList && GlobalContext.get(GlobalContext.PREFS) != null) {
            wordListHandler = GlobalContext.get(GlobalContext.PREFS).getWordListDataPrefsHandler();
            for (WordListExerciseEntry entry : wordListHandler.getEntries()) {
                int textLength = StringUtils.isNullOrEmpty(entry.getSentence()) ? 0 : entry.getSentence().length();
                scoresList.add(new Scores(entry.getExerciseId(), 0, 0, entry.getStreamId(), entry.getOnsScore(),
                        null, null, null, null, null, null, null, null, null, textLength, null));
            }

        } else {
            for (GameResultEntry entry : resultEntryList) {
                int textLength = StringUtils.isNullOrEmpty(entry.getStreamSentence()) ? 0 : entry.getStreamSentence().length();
                scoresList.add(new Scores(entry.getExerciseId(), entry.getTotalScore(), entry.getMaxScore(), entry.getStreamId(),
                        entry.getOverallNativeScorePercentage(), entry.getTargetPhonesScorePercentage(), entry.getTargetPhonesScoreCount(),
                        entry.getWordStressScorePercentage(), entry.getWordStresScoreCount(), entry.getTargetStressScorePercentage(),
                        entry.getTargetStressScoreCount(), entry.getSentenceProminenceScorePercentage(), entry.getSentenceProminenceScoreCount(),
                        entry.getSentenceFluencyScorePercentage(), textLength, entry.getOverallNativeScorePercentageUser()));
            }
        }

        return scoresList;
    }

    /**
     * Returns the position of the first entry whose stream sentence equals the given one, or -1 if
     * there is none. A null sentence stored on an entry would throw here.
     */
    protected int getPrevIndex(String streamSentence) {
        int index = -1;
        for (GameResultEntry entry : resultEntryList) {
            if (entry.getStreamSentence().equals(streamSentence)) {
                index = resultEntryList.indexOf(entry);
                break;
            }
        }

        return index;
    }

    public void onGameFinished() {
        onGameFinished(null);
    }

    /**
     * The progress dialog is made non-cancelable, so the user waits until the callback cancels it.
     * Every path out of the callback except the closed-activity return cancels it.
     */
    public void onGameFinished(final ChatActivity.ExercisesFinishedListener listener) {
        final CustomProgressDialog dialog = AlertUtils.getCustomProgressDialog(activity,
                activity.getString(R.string.calculating_score));
        dialog.setCancelable(false);
        dialog.show();

        final String lessonId = game.getLessonId();
        final String moduleId = game.getModuleId();
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null && !StringUtils.isNullOrEmpty(game.getThemeId())) {
            preference.updateLastPlayedThemeId(game.getThemeId());
        }

        UserServerClientInterface userServerInterface = UserServerClientConfig.getUserServerInterface();
        // The tracker is finished exactly once per request, on success, on a non-OK response, or
        // on failure.
        final ServerRequestEventTracker tracker = new ServerRequestEventTracker("POST", "lesson/results");
        tracker.onStart(false);
        List<Scores> scoresList = buildScores();

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        //Is it the 1st lesson played on module?
        boolean isFirstLessonPlayedOnModule = !isOnboarding && (contentHolder != null && contentHolder.isNoLessonPlayedOnModule(game.getModuleId()));
        //Is it the last lesson played on module?
        boolean isLastLessonPlayedOnModule = !isOnboarding && (contentHolder != null && contentHolder.isLastLessonPlayedOnModule(game.getModuleId())) ? true : false;
        String dateTime = DateUtils.getYMDTNonSeparatedFormat(System.currentTimeMillis());
        // VIDEO_CONVERSATION is reported to the server as CONVERSATION. Every other type is sent
        // under its own name.
        String lessonType = (game.getGameType() == GameType.VIDEO_CONVERSATION ? GameType.CONVERSATION.getGameType() : game.getGameType().getGameType());
        // Sent as null rather than false, so the field is presumably left out of the request
        // unless the game came from the D0 initiative and the user has no assessment tests.
        Boolean isD0Initiative = (isFromD0Initiative && !hasAssessmentTests() ? true : null);

        Call<ServerComputedScore> lessonResultsCall =
                userServerInterface.postLessonResults(new LessonScore(scoresList, moduleId, game.getModuleNumericId(), lessonId, game.getLessonNumericId(),
                        game.getThemeId(), game.getTopicId(), lessonType, activity.getElapsedTime(), isFirstLessonPlayedOnModule, isLastLessonPlayedOnModule, dateTime, isD0Initiative));
        lessonResultsCall.enqueue(new CustomCallback<ServerComputedScore>() {
            @Override
            public void response(Call<ServerComputedScore> call, Response<ServerComputedScore> response) {
                // The callback can arrive after the screen has closed. Returning early avoids
                // showing dialogs or starting activities on a dead activity.
                if (activity.isActivityClosed()) {
                    return;
                }
                // A successful HTTP status with an empty body is treated as an error and offers a
                // retry.
                if (response.isSuccessful() && response.body() != null) {
                    tracker.onFinish();
                    RaffleEventHelper raffleEventHelper = new RaffleEventHelper();
                    raffleEventHelper.onLessonFinished(game.getLessonNumericId());
                    handleScoreResponse(response.body(), lessonId, moduleId, game.getGameType(), listener);

                } else {
                    tracker.onFinish("NOT OK", response.toString(), response.code());
                    showError(listener);
                }
                cancelProgressDialog(dialog);
            }

            @Override
            public void failure(Call<ServerComputedScore> call, Throwable t) {
                if (activity.isActivityClosed()) {
                    return;
                }
                cancelProgressDialog(dialog);
                // The true argument presumably asks for a no-network notice to be shown if the
                // device is offline.
                NetworkUtils.isNetworkAvailable(true);
                tracker.onFinish("NOT OK", t.toString());
                showError(listener);
            }
        });
    }

    /**
     * The processing order matters here. Global scores and the lesson session are updated before
     * content and user state, and analytics are recorded before navigation, because navigation
     * finishes the activity.
     */
    private void handleScoreResponse(ServerComputedScore serverComputedScore, final String lessonId,
                                     final String moduleId, GameType gameType, ChatActivity.ExercisesFinishedListener listener) {

        // Points are truncated toward zero, so 87.9 becomes 87. A missing value gives 0.
        int gameScore = (int) ((serverComputedScore.getPoints() != null && serverComputedScore.getPoints().getLesson() != null) ?
                serverComputedScore.getPoints().getLesson().floatValue() : 0.0f);

        Float nsUserScore = (serverComputedScore.getOnsUser() != null && serverComputedScore.getOnsUser().getLesson() != null) ?
                serverComputedScore.getOnsUser().getLesson() : null;
        float nsScore = (serverComputedScore.getOns() != null && serverComputedScore.getOns().getLesson() != null) ?
                serverComputedScore.getOns().getLesson() : 0;

        float lessonScore = getLessonScore(gameType, serverComputedScore);
        // The user-specific native score takes precedence. The general native score, or 0 when
        // that is missing, is used only when onsUser.lesson is absent.
        float causalScore = (nsUserScore != null) ? nsUserScore : nsScore;

        //For Word List, we don't have to navigate to GameScoreScreen. We have to show the Word List Review screen.
        //If it is Word List, simply call onGameFinish() method of the handler and finish this activity.
        if (isWordList) {
            if (wordListHandler != null) {
                wordListHandler.onGameFinish(causalScore);
            }

            // The finished data is bound before the next screen starts so that the screen can read
            // it from GlobalContext.
            FinishedGameData finishedGameData = new FinishedGameData(game.getModuleId(), game.getLessonId(),
                    game.getGameType(), resultEntryList, gameScore, lessonScore, causalScore, game.getLessonDifficultyLevel(),
                    game.getOrderId(), serverComputedScore.getStars());

            //Bind with GlobalContext.
            GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, finishedGameData);

            //Navigate to Word List Screen.
            Intent intent = new Intent(activity, WordListReviewScreen.class);

            //Put title and button text.
            intent.putExtra("word.list.review.title",
                    activity.getIntent().getStringExtra("word.list.review.title"));
            intent.putExtra("word.list.review.button.text",
                    activity.getIntent().getStringExtra("word.list.review.button.text"));

            activity.startActivity(intent);
            activity.finish();

            //Clear the current game from the global context.
            removeGame();
            return;
        }

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        // If a non-onboarding lesson can no longer be found in the content holder, the activity
        // just closes and no score is applied.
        if (isOnboarding || (contentHolder != null && contentHolder.getLessonFromId(moduleId, lessonId) != null)) {
            // The caller has already checked the body for null, so this branch is only reached
            // when the score is present.
            if (serverComputedScore != null) {
                GlobalScoreHandler globalScoreHandler = new GlobalScoreHandler();

                float ns = (serverComputedScore.getOns() != null && serverComputedScore.getOns().getGlobal() != null) ? serverComputedScore.getOns().getGlobal() : 0;
                float ws = (serverComputedScore.getWss() != null && serverComputedScore.getWss().getGlobal() != null) ? serverComputedScore.getWss().getGlobal() : 0;
                float sis = (serverComputedScore.getSis() != null && serverComputedScore.getSis().getGlobal() != null) ? serverComputedScore.getSis().getGlobal() : 0;
                float fls = (serverComputedScore.getFls() != null && serverComputedScore.getFls().getGlobal() != null) ? serverComputedScore.getFls().getGlobal() : 0;
                float lis = (serverComputedScore.getLis() != null && serverComputedScore.getLis().getGlobal() != null) ? serverComputedScore.getLis().getGlobal() : 0;
                // getEps is unboxed directly with no null check, unlike the other scores.
                float eps = serverComputedScore.getEps();

                HashMap<String, SkillScore> skillScoresMap = serverComputedScore.getSkillsScores();
                if (skillScoresMap == null) {
                    skillScoresMap = new HashMap<>();
                }

                LessonSessionHandler lessonSessionHandler = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER);
                // This is read before GlobalScoreHandler.onLessonFinished runs, so it holds the
                // skill score from before this lesson. It is passed on as prev.skill.score.
                float skillScore = globalScoreHandler.getSkillScoreByModuleId(moduleId);

                if (lessonSessionHandler != null) {
                    lessonSessionHandler.onLessonFinished(lessonId, moduleId, gameType.toString());
                }

                // The native global score is passed twice, for the first two parameters.
                new GlobalScoreHandler().onLessonFinished(ns, ns, ws, sis, fls, lis, eps, serverComputedScore.isBootstrap(), skillScoresMap);

                Preference prefsHandler = GlobalContext.get(GlobalContext.PREFS);

                // lessonIndex stays 0 for onboarding lessons. lessonTracked can become true only
                // on the onboarding path.
                int lessonIndex = 0;
                boolean lessonTracked = false;
                if (prefsHandler != null) {
                    //Update user state (current lesson and word list) about lesson level.
                    if (!isOnboarding) {
                        // This is read before contentHolder.onLessonFinished, so it is the played
                        // count in the topic before this lesson is recorded.
                        lessonIndex = contentHolder.getLessonsPlayedCountInTopic(topicId);
                        //Lesson is finished. Update lesson level.
                        contentHolder.onLessonFinished(game.getModuleId(), game.getLessonId(), gameScore, lessonScore,
                                causalScore, activity.getElapsedTime(), serverComputedScore.getStars());
                        //Save all the lessons with updated levels in the local data.
                        saveLocalLessons2();
                    } else {
                        lessonTracked = LessonTracker.onLessonFinished(game.getLessonId(),
                                game.getModuleId(), "", activity.getElapsedTime());
                    }

                    // User state lesson info is updated for every non-onboarding lesson, and for
                    // onboarding only when LessonTracker returns false.
                    if (!lessonTracked) {
                        //Finish the lesson in the state.
                        UserStateHandler userStateHandler = new UserStateHandler(activity, prefsHandler);
                        userStateHandler.updateLessonInfo(gameScore);
                    }
                }

                // The topic is looked up only for non-onboarding, non-coach games. Otherwise
                // influencer results are disabled.
                Topic topic = (!isOnboarding && !isFromCoach ? contentHolder.getTopicFromId(topicId) : null);
                boolean isInfluencerEnabled = (topic != null && new InfluencerTopicsHelper(topic).isInfluencerTopicEnabled());
                // The value -1 means not from the coach. The counts are read after onLessonPlayed,
                // so they already include this lesson.
                int dailyLessonCount = -1;
                int dailyLessonCompletedCount = -1;
                if (isFromCoach) {
                    CoachHelper coachHelper = new CoachHelper(GlobalContext.get(GlobalContext.PREFS));
                    coachHelper.onLessonPlayed(game.getLessonId(), game.getModuleId(), serverComputedScore.getStars());
                    dailyLessonCount = coachHelper.getDailyLesson();
                    dailyLessonCompletedCount = coachHelper.getLessonsPlayedCount();
                }

                if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordLevelEndEvent(
                            game.getModuleId(), game.getLessonId(), serverComputedScore,
                            (isFromCoach ? "recommender" : ""), dailyLessonCount, dailyLessonCompletedCount);
                }

                // When a chat listener is present, it takes over and no score screen is started.
                if (listener != null) {
                    listener.onAllExercisesFinished();
                } else {
                    showNextScreen(serverComputedScore.getStars(), gameScore, causalScore, lessonScore, ns, serverComputedScore.getDifficulty(),
                            lessonIndex, isInfluencerEnabled, skillScore);
                }
            } else {
                showError(listener);
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Declining the retry closes the activity only when there is no listener. Accepting reposts
     * the whole result, with a new dialog, tracker and score list.
     */
    protected void showError(final ChatActivity.ExercisesFinishedListener listener) {
        AlertUtils.showYesNoDialog(activity, activity.getString(R.string.failed_calculating_score),
                activity.getString(R.string.fetch_retry), new AlertUtils.YesNoCallBack() {
                    @Override
                    public void onNoButtonPress() {
                        if (listener == null) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onYesButtonPress() {
                        onGameFinished(listener);
                    }
                });
    }

    /**
     * Onboarding always uses the lesson native speaker score. Otherwise the score is chosen by
     * game type, and any missing value counts as 0.
     */
    private float getLessonScore(GameType gameType, ServerComputedScore serverComputedScore) {
        float lessonScore = 0.0f;
        if (isOnboarding) {
            //Overall ONS score
            lessonScore = (serverComputedScore.getNsLesson() != null && serverComputedScore.getNsLesson().getLesson() != null) ?
                    serverComputedScore.getNsLesson().getLesson() : 0;

        } else {

            switch (gameType) {

                case CONVERSATION:
                case PRONUNCIATION:
                case VIDEO_CONVERSATION:
                case ASSESSMENT:
                    //Overall ONS score
                    lessonScore = (serverComputedScore.getNsLesson() != null && serverComputedScore.getNsLesson().getLesson() != null) ?
                            serverComputedScore.getNsLesson().getLesson() : 0.0f;
                    break;

                case WORD_STRESS:
                    //Overall WSS score
                    lessonScore = (serverComputedScore.getWssTarget() != null && serverComputedScore.getWssTarget().getLesson() != null) ?
                            serverComputedScore.getWssTarget().getLesson() : 0.0f;
                    break;

                case SENTENCE_STRESS:
                    //Overall SIS score
                    lessonScore = (serverComputedScore.getSis() != null && serverComputedScore.getSis().getLesson() != null) ?
                            serverComputedScore.getSis().getLesson() : 0.0f;
                    break;

                case LISTEN_AUDIO2TEXT:
                case LISTEN_TEXT2AUDIO:
                    //Overall LIS score
                    lessonScore = (serverComputedScore.getLis() != null && serverComputedScore.getLis().getLesson() != null) ?
                            serverComputedScore.getLis().getLesson() : 0.0f;
                    break;

                // The default branch reads ons, while the branches above read nsLesson for native
                // score types.
                default:
                    //Overall ONS score
                    lessonScore = (serverComputedScore.getOns() != null && serverComputedScore.getOns().getLesson() != null) ?
                            serverComputedScore.getOns().getLesson() : 0.0f;
            }
        }

        return lessonScore;
    }

    protected void removeGame() {
        //Clear the game from the global context.
        GlobalContext.bind(GlobalContext.CURRENT_GAME, null);
    }

    /**
     * Stores at most one entry per stream sentence. Returns true when an entry is added or
     * replaced, and false when the earlier attempt is kept.
     */
    public boolean updateResultEntry(String streamId, int exerciseId, int questionIndex, String streamSentence, int score, float nativeScore, float nativeScorePercentage,
                                     float nsPercentage, float nsPercentageUser, int maxScore, List<Phoneme> phones,
                                     List<Phoneme> defaultPhones, List<WordStressMarker> wordStressMarkers,
                                     Float targetPhonesScorePercentage, Integer targetPhonesScoreCount,
                                     Float wordStressScorePercentage, Integer wordStressScoreCount, Float sentenceStressScorePercentage,
                                     Integer sentenceStressScoreCount, Float sentenceProminenceScorePercentage,
                                     Integer sentenceProminenceScoreCount, Float sentenceFluencyScorePercentage,
                                     int charCount, SpannableString stringSpannable) {

        // A word list's answers are kept in its store, which the results sent at the end and the list read.
        if (isWordList && GlobalContext.get(GlobalContext.PREFS) != null) {
            GlobalContext.get(GlobalContext.PREFS).getWordListDataPrefsHandler()
                    .onStreamFinish(streamId, exerciseId, streamSentence, phones, nsPercentageUser);
        }

        int prevIndex = getPrevIndex(streamSentence);

        //If the exercise is scored first time.
        if (prevIndex == -1) {
            resultEntryList.add(new GameResultEntry(streamId, exerciseId, questionIndex, streamSentence, score, nativeScore, nativeScorePercentage,
                    nsPercentage, nsPercentageUser, maxScore, phones, defaultPhones, wordStressMarkers, targetPhonesScorePercentage,
                    targetPhonesScoreCount, wordStressScorePercentage, wordStressScoreCount, sentenceStressScorePercentage, sentenceStressScoreCount,
                    sentenceProminenceScorePercentage, sentenceProminenceScoreCount, sentenceFluencyScorePercentage, charCount, stringSpannable));

            return true;
        } else {
            // Word lists keep whichever attempt has the higher user native percentage. A tie keeps
            // the old entry.
            if (isWordList) {
                GameResultEntry prevEntry = resultEntryList.get(prevIndex);
                if (prevEntry.getOverallNativeScorePercentageUser() < nsPercentageUser) {
                    resultEntryList.set(prevIndex, new GameResultEntry(streamId, exerciseId, questionIndex, streamSentence, score, nativeScore,
                            nativeScorePercentage, nsPercentage, nsPercentageUser, maxScore, phones, defaultPhones, wordStressMarkers, targetPhonesScorePercentage,
                            targetPhonesScoreCount, wordStressScorePercentage, wordStressScoreCount, sentenceStressScorePercentage, sentenceStressScoreCount,
                            sentenceProminenceScorePercentage, sentenceProminenceScoreCount, sentenceFluencyScorePercentage, charCount, stringSpannable));

                    return true;
                }

            } else if (shouldReplaceEntry(resultEntryList.get(prevIndex), score, nativeScore, nativeScorePercentage)) {
                //Replace the entry for the same exercise if the new score is better.
                resultEntryList.set(prevIndex, new GameResultEntry(streamId, exerciseId, questionIndex, streamSentence, score, nativeScore,
                        nativeScorePercentage, nsPercentage, nsPercentageUser, maxScore, phones, defaultPhones, wordStressMarkers, targetPhonesScorePercentage,
                        targetPhonesScoreCount, wordStressScorePercentage, wordStressScoreCount, sentenceStressScorePercentage, sentenceStressScoreCount,
                        sentenceProminenceScorePercentage, sentenceProminenceScoreCount, sentenceFluencyScorePercentage, charCount, stringSpannable));

                return true;
            }
        }

        return false;
    }

    //When retry button is pressed, clear the data we have collected so far.
    public void onRestartButtonPress() {
        resultEntryList.clear();
    }

    //A score entry should be replaced with a new one, if the new one is better than the previous one.
    //Consider the total score first. Compare native speaker score only in case of tie on the total score.
    private boolean shouldReplaceEntry(GameResultEntry oldEntry, int newScore, float newNativeScore,
                                       float newNativeScorePercentage) {
        // Total score decides first. When the totals tie, percentage-based types compare native
        // percentage and the others compare the raw native score. For example, a total of 5
        // against 5 with native 0.7 against 0.6 replaces the entry. Equal values everywhere keep
        // the old one.
        if (newScore > oldEntry.getTotalScore()) {
            return true;

        } else if (newScore == oldEntry.getTotalScore()) {
            float oldNativeScore = oldEntry.getTotalNativeScore();
            float oldNativeScorePercentage = oldEntry.getOverallNativeScorePercentage();
            GameType type = game.getGameType();
            if (type == GameType.CONVERSATION || type == GameType.IELTS || type == GameType.VIDEO_CONVERSATION) {
                return newNativeScorePercentage > oldNativeScorePercentage;
            }

            return newNativeScore > oldNativeScore;
        }

        return false;
    }

    //Navigate to the score screen of the finished game.
    protected void showNextScreen(int stars, int score, float causalScore, float lessonScore, float ns, float difficulty, int topicLessonIndex, boolean isInfluencerEnabled, float skillScore) {
        // Uses the entries collected so far, so any retry in onRestartButtonPress must happen
        // before this point.
        FinishedGameData finishedGameData = new FinishedGameData(game.getModuleId(), game.getLessonId(),
                game.getGameType(), resultEntryList, score, lessonScore, causalScore, game.getLessonDifficultyLevel(), game.getOrderId(), stars);

        //Go to score screen.
        Intent intent = new Intent(activity, GameReportScreen.class);
        // Influencer topics replace the default score screen with the influencer result screen.
        if (isInfluencerEnabled) {
            intent = new Intent(activity, InfluencerResultScreen.class);
        }

        //Bind with GlobalContext.
        GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, finishedGameData);

        //If the lesson is an onboarding lesson, pass the onboarding extras along.
        if (game.getModuleId().equals(LessonModule.ONBOARDING.getModule())) {
            intent.putExtra("user.native.language",
                    activity.getIntent().getStringExtra("user.native.language"));
            intent.putExtra("on.boarding.game.native.speaker.percentage",
                    activity.getIntent().getFloatExtra("on.boarding.game.native.speaker.percentage", -1));
            intent.putExtra("is.onboarding.game.order.id",
                    activity.getIntent().getIntExtra("is.onboarding.game.order.id", -1));
        }

        //Previous Global Skill Score
        intent.putExtra("prev.skill.score", skillScore);

        intent.putExtra("is.onboarding.game", isOnboarding);

        //Send Topic Id
        intent.putExtra("topic.id.key", topicId);

        //Send Current Module Id
        intent.putExtra("module.id.key", game.getModuleId());

        //Send lesson index
        intent.putExtra("topic.lessons.played.count.key", topicLessonIndex);

        intent.putExtra("is.from.d0.initiative", isFromD0Initiative);
        intent.putExtra("is.from.coach", isFromCoach);
        activity.startActivity(intent);
        // The game is cleared only after the next activity has started and this one has finished.
        activity.finish();

        //Clear the current game from the global context.
        removeGame();
    }

    //How to get a single result.
    public GameResultEntry getResultEntry(int questionIndex) {
        for (GameResultEntry entry : resultEntryList) {
            if (entry.getQuestionIndex() == questionIndex) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Sums over the best attempt per sentence, because retries replace entries instead of adding
     * them.
     */
    public int getTotalScore() {
        int score = 0;
        for (GameResultEntry entry : resultEntryList) {
            score += entry.getTotalScore();
        }
        return score;
    }

    public boolean isOneEntryAvailable() {
        return (resultEntryList.size() > 0);
    }
}
