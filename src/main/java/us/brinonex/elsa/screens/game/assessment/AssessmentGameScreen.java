/*
 * Runs the assessment as a sequence of sentences, one recording each, from a JSON list read from
 * GlobalContext. onCreate parses that list and binds a new assessment Game, then builds three
 * pieces: the handler that stores results, the summary tracker, and the GameScreenHelper that
 * records and streams answers. The record button starts or stops recording through that helper.
 * The speech result returns in onStreamFinished, which scores the current sentence, stores the
 * entry in the handler, and then moves to the next sentence or ends the game. currentQuestionIndex
 * is the one cursor that every reference lookup reads: phonemes, stress markers, audio URL and id.
 */
package us.brinonex.elsa.screens.game.assessment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.content.server.model.assessment.AssessmentSentence;
import us.brinonex.elsa.api.content.server.model.assessment.Skill;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.base.AssessmentGameInterface;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.StringUtils;

/**
 * The assessment test: the user reads each sentence of the assessment once (again when it was not
 * understood); every recording is scored by the speech server against the sentence's phonemes, and
 * after the last sentence the results are sent and shown.
 */
public class AssessmentGameScreen extends GameBaseActivity implements AssessmentGameInterface {

    private List<AssessmentSentence> sentences = new ArrayList<>();
    private AssessmentGameHandler assessmentGameHandler;
    private GameScreenHelper gameScreenHelper;
    private TextView sentenceView;
    private TextView progressView;
    private View recordButton;
    private boolean screenStopped;

    @Override
    protected String getScreenName() {
        return "Assessment Game Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String json = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER);
        // Parsing and binding both happen before super.onCreate. A missing or empty JSON string
        // leaves parsed null, so no game is bound, sentences stays empty, and the check below
        // finishes the screen.
        List<AssessmentSentence> parsed = StringUtils.isNullOrEmpty(json) ? null
                : GsonFactory.get().<List<AssessmentSentence>>fromJson(json, new TypeToken<List<AssessmentSentence>>() {}.getType());
        String assessmentId = AssessmentGameHandler.resolveAssessmentId();
        if (parsed != null) {
            sentences = parsed;
            // A parsed but empty list still binds this game, yet the screen finishes after
            // super.onCreate because there is no sentence to show.
            GlobalContext.bind(GlobalContext.CURRENT_GAME, new Game(LessonModule.ASSESSMENT.getModule(), assessmentId, "", 0,
                    GameType.ASSESSMENT, QuestionType.ASSESSMENT, "", null, 0, 0, ""));
        }
        super.onCreate(savedInstanceState);
        // Finishing returns before any helper or view is set up, so assessmentGameHandler and
        // gameScreenHelper stay null; onResume and onStop check for that.
        if (sentences.isEmpty() || currentGame == null) {
            finish();
            return;
        }

        assessmentGameHandler = new AssessmentGameHandler(this, currentGame, assessmentId, collectSkills(), false);
        // The base class's gameHandler field points to this same handler object, so both work on
        // one set of result entries.
        gameHandler = assessmentGameHandler;
        summaryTracker = new GameSummaryTracker(currentGame, assessmentGameHandler);

        setContentView(R.layout.activity_assessment_game_screen);
        View root = findViewById(android.R.id.content);
        sentenceView = findViewById(R.id.tv_assessment_sentence);
        progressView = findViewById(R.id.tv_assessment_progress);
        recordButton = findViewById(R.id.record_button);
        UIHelper uiHelper = new UIHelper(this, this, root);
        gameScreenHelper = new GameScreenHelper(this, summaryTracker, player, recorderHelper, uiHelper);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sentence text is the key given to the helper; onStreamFinished asks for the
                // stream id with the same text.
                String sentence = currentSentence().getSentence();
                if (recorderHelper.isRecording()) {
                    gameScreenHelper.onUserStoppedRecording(sentence);
                } else if (!recorderHelper.isRecorderChecking()) {
                    gameScreenHelper.getStreamIdAndStartRecording(sentence);
                }
            }
        });
        findViewById(R.id.menu_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHelper.onMenuButtonPress(v);
            }
        });

        currentQuestionIndex = 0;
        showSentence();
    }

    /**
     * Keeps the first Skill seen for each skill id, in sentence order, and skips sentences whose
     * skill list is null. Example: skills [A, B] then [B, C] give [A, B, C], with B taken from the
     * first sentence.
     */
    private List<Skill> collectSkills() {
        List<Skill> skills = new ArrayList<>();
        List<String> skillIds = new ArrayList<>();
        for (AssessmentSentence sentence : sentences) {
            if (sentence.getSkills() == null) {
                continue;
            }
            for (Skill skill : sentence.getSkills()) {
                if (!skillIds.contains(skill.getSkillId())) {
                    skillIds.add(skill.getSkillId());
                    skills.add(skill);
                }
            }
        }
        return skills;
    }

    private AssessmentSentence currentSentence() {
        return sentences.get(currentQuestionIndex);
    }

    private void showSentence() {
        sentenceView.setText(currentSentence().getSentence());
        // Shows a one-based position: index 0 of 5 sentences reads 1/5.
        progressView.setText((currentQuestionIndex + 1) + "/" + sentences.size());
        updateButtonVisibility();
    }

    @Override
    public void onStreamFinished(SpeechRecorderResult result) {
        // An answer not decoded or without speech is not recorded; the sentence stays for another try.
        if (!result.isSentenceDecoded() || !result.isHasSpeech()) {
            updateButtonVisibility();
            return;
        }
        // The calculator is built before the index moves, because getDefaultStressMarkers and
        // getDefaultPhonemes read the sentence at currentQuestionIndex.
        AssessmentSentence sentence = currentSentence();
        GameScoreCalculator calculator = new GameScoreCalculator(new GenericContent(sentence.getSentence(), getDefaultStressMarkers(), getDefaultPhonemes()),
                GameType.ASSESSMENT, result);
        // The entry is stored under the question index and the sentence id, with the stream id
        // looked up by the sentence text.
        assessmentGameHandler.updateResultEntry(gameScreenHelper.getStreamId(sentence.getSentence()), currentQuestionIndex,
                sentence.getId(), sentence.getSentence(), calculator, sentence.getSentence(), "",
                calculator.getResultPhonemes(), calculator.getResultPhonemes(),
                calculator.getWssPercentage(), calculator.getWssCount(),
                calculator.getWssTargetPercentage(), calculator.getWssTargetCount(),
                calculator.getSentenceProminenceScorePercentage(), calculator.getSisCount(),
                calculator.getFlsPercentage(), null, null, (int) calculator.getOverallScorePercentage());

        // Advances while sentences remain. With 3 sentences at index 2, the test 2 < 2 fails, so
        // the handler finishes the game instead.
        if (currentQuestionIndex < sentences.size() - 1) {
            currentQuestionIndex++;
            showSentence();
        } else {
            assessmentGameHandler.onGameFinished();
        }
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        updateButtonVisibility();
    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        updateButtonVisibility();
        return true;
    }

    @Override
    public void updateButtonVisibility() {
        // The button stays enabled during recording so that the same tap can stop it; it is
        // disabled only while the recorder checks.
        recordButton.setEnabled(!recorderHelper.isRecorderChecking());
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Game currentGame() {
        return currentGame;
    }

    @Override
    public int currentExerciseIndex() {
        return currentQuestionIndex;
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        // Callers always get an empty list, never null.
        return new ArrayList<>();
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        return currentSentence().getPhonemes();
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        return currentSentence().getStressMarkers();
    }

    @Override
    public String getRefAudioUrl() {
        return currentSentence().getAudioUrl();
    }

    @Override
    public void quitLevel() {
        closeScreen();
    }

    @Override
    public void restartLevel() {
        // The base class resets first, and then the screen returns to the first sentence.
        onRestartButtonPress();
        currentQuestionIndex = 0;
        showSentence();
    }

    @Override
    public void resumeLevel() {
        updateButtonVisibility();
    }

    @Override
    public boolean isScreenStopped() {
        return screenStopped;
    }

    @Override
    public int getExerciseId() {
        return currentSentence().getId();
    }

    @Override
    public Map<String, String> getPauseReference() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenStopped = false;
        // gameScreenHelper is null when onCreate finished early.
        if (gameScreenHelper != null) {
            gameScreenHelper.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag makes onActivityStop run once per stop; onResume clears it so that the next
        // stop runs it again.
        if (gameScreenHelper != null && !screenStopped) {
            screenStopped = true;
            gameScreenHelper.onActivityStop();
        }
    }
}
