package us.brinonex.elsa.screens.game.conversation;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.Link;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.game.ConvoFinishedGameData;
import us.brinonex.elsa.game.ConvoGameResultEntry;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.base.GameHandler;
import us.brinonex.elsa.screens.game.ielts.IELTSGameResultScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.helper.InfluencerTopicsHelper;
import us.brinonex.elsa.screens.level.celebrity.InfluencerResultScreen;

/**
 * Conversation game handler.
 */

public class ConvoGameHandler extends GameHandler {
    private final List<ConvoGameResultEntry> resultEntries;
    private final String topicId2;
    //This flag gives whether we launch this game from coach or lesson screen.
    private final boolean fromCoach;
    private boolean ieltsHandler;

    public ConvoGameHandler(ScreenBase activity, Game game, String topicId, boolean isOnboardingGame, boolean fromCoach) {
        super(activity, game, isOnboardingGame, fromCoach);
        topicId2 = topicId;
        this.fromCoach = fromCoach;
        resultEntries = new ArrayList<>();
    }

    /**
     * Adds a new entry, or replaces the one already held for the same question and answer pair, so
     * retrying a line keeps one entry with only the latest attempt.
     */
    public void updateResultEntry(String question, String questionAudioResPath, String answer, String answerAudioResPath,
                                  List<Phoneme> positiveUserPhonemes, List<Phoneme> mispronouncedPhonemes,
                                  List<Link> wrongWords, String userAudioPath,
                                  ScoreType answerScore, ScoreType questionScore,
                                  double overallAccuracy, String answerTextToSpeech) {
        int entryIndex = findEntryIndex(question, answer);
        if (entryIndex == -1) {
            resultEntries.add(new ConvoGameResultEntry(question, questionAudioResPath,
                    answer, answerAudioResPath, positiveUserPhonemes, mispronouncedPhonemes,
                    wrongWords, userAudioPath, answerScore, questionScore, overallAccuracy,answerTextToSpeech));
        } else {
            ConvoGameResultEntry newResultEntry =
                    new ConvoGameResultEntry(question, questionAudioResPath, answer,
                            answerAudioResPath, positiveUserPhonemes,
                            mispronouncedPhonemes, wrongWords, userAudioPath,
                            answerScore, questionScore, overallAccuracy, answerTextToSpeech);

            resultEntries.set(entryIndex, newResultEntry);
        }
    }

    /**
     * Matches on both question and answer text; returns -1 when nothing matches. Throws if a
     * stored entry has a null question or answer.
     */
    private int findEntryIndex(String question, String answer) {
        for (ConvoGameResultEntry resultEntry : resultEntries) {
            if (resultEntry.getQuestion().equals(question) &&
                    resultEntry.getAnswer().equals(answer)) {
                // indexOf finds the first equal element, which is this one because the loop stops
                // at the first match.
                return resultEntries.indexOf(resultEntry);
            }
        }

        return -1;
    }

    // Marks this handler as playing an IELTS game
    public void setHandlerForIELTSGame(boolean isIELTSGame) {
        ieltsHandler = isIELTSGame;
    }

    @Override
    protected void showNextScreen(int rank, int score, float nativeSpeakerPercentage,
                                  float previousPercentage, float previousBestBonusPoint,
                                  float ieltsOverallBandScore,
                                  int lessonCountForTopic, boolean isFreeTrialLesson,
                                  float prevSkillScore) {
        // Only IELTS games tag the user property; other games leave it untouched.
        if (ieltsHandler) {
            AnalyticsTracker analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            if (analytics != null) {
                Map<String, Object> userPropertyMap = new HashMap<>();
                userPropertyMap.put("isIELTSPlayer", true);
                analytics.updateUserProperties(userPropertyMap);
            }
        }

        boolean isInfluencerGame = false;
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        Topic topic = null;
        // A coach launch never looks up the topic, so it can never reach the influencer result
        // screen.
        if (!fromCoach) {
            // Throws if the content holder is not bound in GlobalContext.
            topic = contentHolder.getTopicFromId(topicId2);
        }
        if (topic != null) {
            isInfluencerGame = new InfluencerTopicsHelper(topic).isInfluencerTopicEnabled();
        }
        // IELTS takes priority over influencer, and influencer over the plain score screen.
        Class nextClass = ieltsHandler ? IELTSGameResultScreen.class :
                isInfluencerGame ? InfluencerResultScreen.class : GameReportScreen.class;
        FinishedGameData data = new ConvoFinishedGameData(game.getModuleId(), game.getLessonId(),
                game.getGameType(),
                resultEntryList, resultEntries,
                score, previousPercentage, nativeSpeakerPercentage,
                game.getLessonDifficultyLevel(),
                game.getOrderId(), rank);
        // Bind the result to GlobalContext
        GlobalContext.bind(GlobalContext.FINISHED_GAME_DATA, data);
        // Report the played lesson to the coach when launched from coach.
        if (fromCoach) {
            // Reports the lesson before the result screen opens, with the same rank that was
            // passed into the game data.
            CoachHelper coachHelper = new CoachHelper(GlobalContext.get(GlobalContext.PREFS));
            coachHelper.onLessonPlayed(game.getLessonId(), game.getModuleId(), rank);
        }

        Intent scoreScreenIntent = new Intent(activity, nextClass);
        scoreScreenIntent.putExtra("topic.id.key", topicId2);
        scoreScreenIntent.putExtra("topic.lessons.played.count.key", lessonCountForTopic);
        scoreScreenIntent.putExtra("prev.skill.score", prevSkillScore);
        scoreScreenIntent.putExtra("is.from.d0.initiative", isFromD0Initiative);
        scoreScreenIntent.putExtra("is.from.coach", fromCoach);
        scoreScreenIntent.putExtra("topic.id.key", topicId2);
        scoreScreenIntent.putExtra("module.id.key", data.getModuleId());
        // Starts the result screen and finishes this one, so back does not return to the finished
        // game.
        activity.startActivity(scoreScreenIntent);
        activity.finish();

        // The game is cleared only after the result data is bound and the next screen is launched.
        removeGame();
    }
}
