/*
 * Acts as the GameInterface that a GameScreenHelper calls back into, on behalf of a screen reached
 * through GameScreenCallback. The constructor builds a Game from the callback's session, plus its
 * own helper with a new sound player, recorder and UI helper. startRecording and stopRecording
 * drive that helper and set GameState's recording and processing flags. The stream callbacks clear
 * those flags and pass results or refresh requests back to the screen. setActive(false), cancel,
 * and the failure and timeout callbacks all leave both flags false, so the screen is not left
 * showing a recording or scoring state.
 */
package us.brinonex.elsa.screens.game.controls;

import android.app.Activity;

import java.util.List;

import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.audio.AudioPlayer;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.screens.game.GameScreenCallback;
import us.brinonex.elsa.screens.game.base.GameInterface;
import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.screens.game.helper.RecorderHelper;
import us.brinonex.elsa.screens.game.helper.UIHelper;
import us.brinonex.elsa.sound.SoundPlayer;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * Records the user's answers in the conversation game and keeps the game state's recording flag.
 * The answer is streamed to the speech server by the games' speech helper, and its result goes to
 * the screen. Recording stops when the screen goes inactive.
 */
public class ConversationRecorderListener implements GameInterface {
    private final GameScreenCallback callback;
    private final AudioPlayer feedbackPlayer;
    private final GameState state;
    private final ConversationViewHelper viewHelper;
    private final Game game;
    private final GameScreenHelper speechHelper;
    /**
     * Starts true. While it is false, startRecording does nothing and isScreenStopped reports
     * true.
     */
    private boolean active = true;

    public ConversationRecorderListener(GameScreenCallback callback, AudioPlayer feedbackPlayer, GameState state,
                                        ConversationViewHelper viewHelper) {
        this.callback = callback;
        this.feedbackPlayer = feedbackPlayer;
        this.state = state;
        this.viewHelper = viewHelper;
        // The callback must already hold its session here. The level id fills both the game's
        // string id and its numeric fields.
        GameSession session = callback.getScoreManager();
        game = new Game(session.getLevelCategory().getCategory(), String.valueOf(session.getLevelId()), null,
                session.getLevelId(), session.getGameType(), QuestionType.NORMAL_QUESTION, null, null, 0,
                session.getLevelId(), null);
        Activity activity = callback.getActivity();
        // The helper gets its own RecorderHelper and SoundPlayer rather than the screen's, and the
        // UI helper works on the activity's content view.
        speechHelper = new GameScreenHelper(this, new GameSummaryTracker(game), new SoundPlayer(activity),
                new RecorderHelper(), new UIHelper(this, activity.findViewById(android.R.id.content)));
    }

    public void startRecording(String phrase) {
        // Ignored while inactive or already recording, so a second tap cannot start a second
        // stream.
        if (!active || state.isRecording()) {
            return;
        }
        // Feedback playback is stopped before the recording starts, so it does not play over the
        // user's answer.
        feedbackPlayer.stop();
        state.setRecording(true);
        // The stream is tied to the callback's current index, which currentExerciseIndex and
        // getExerciseId also report.
        speechHelper.getStreamIdAndStartRecording(phrase, callback.getCurrentIndex());
    }

    public void stopRecording(String phrase) {
        // Only a running recording can be stopped; otherwise nothing changes.
        if (!state.isRecording()) {
            return;
        }
        state.setRecording(false);
        // processing stays true until onStreamFinished, onStreamFailed, onTimeOut, cancel or
        // setActive(false) clears it.
        state.setProcessing(true);
        speechHelper.onUserStoppedRecording(phrase);
        // The screen is told the attempt ended as soon as the stop is handed to the helper, before
        // any score arrives.
        callback.onAttemptFinished();
    }

    /**
     * The word art game's name for stopRecording: the user's stop moves on to scoring.
     */
    public void next(String phrase) {
        stopRecording(phrase);
    }

    /**
     * Stops the recording and drops a result still awaited, so nothing keeps running behind a menu
     * or a stopped screen; with updateViews the screen's controls are refreshed.
     */
    public void cancel(boolean updateViews) {
        // Both flags are cleared even when nothing was recording, so cancel also works as a plain
        // reset.
        speechHelper.onActivityStop();
        state.setRecording(false);
        state.setProcessing(false);
        if (updateViews) {
            callback.refreshViews();
        }
    }

    /**
     * The sentence stress game's name for cancel.
     */
    public void cancelRecording(boolean updateViews) {
        cancel(updateViews);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Deactivating always stops the helper, but refreshes the screen only when a flag was set.
        // Setting the flag true again only re-enables startRecording; it does not resume the
        // helper.
        if (!active) {
            speechHelper.onActivityStop();
            if (state.isRecording() || state.isProcessing()) {
                state.setRecording(false);
                state.setProcessing(false);
                callback.refreshViews();
            }
        }
    }

    public boolean isConversationMode() {
        GameSession session = callback.getScoreManager();
        return session != null && session.getGameType() == GameType.CONVERSATION;
    }

    @Override
    public Activity getActivity() {
        return callback.getActivity();
    }

    @Override
    public void updateButtonVisibility() {
        callback.refreshViews();
    }

    @Override
    public boolean onTimeOut(boolean evenIfStreamInProgress) {
        state.setRecording(false);
        state.setProcessing(false);
        callback.refreshViews();
        return false;
    }

    @Override
    public void onStartShowingDotProgress() {
    }

    @Override
    public void onStreamFinished(SpeechRecorderResult speechRecorderResult) {
        // Only processing is cleared here, because stopRecording already cleared recording. The
        // result goes to the screen unchanged.
        state.setProcessing(false);
        callback.onSpeechResult(speechRecorderResult);
    }

    @Override
    public void onStreamFailed(boolean isDialogShowing) {
        state.setRecording(false);
        state.setProcessing(false);
        callback.refreshViews();
    }

    @Override
    public Game currentGame() {
        return game;
    }

    @Override
    public int currentExerciseIndex() {
        return callback.getCurrentIndex();
    }

    @Override
    public List<TranscriptArpabet> currentTranscript() {
        return null;
    }

    @Override
    public List<Phoneme> getDefaultPhonemes() {
        Exercise exercise = callback.getRecordingExercise();
        // Null when the screen has no exercise being recorded.
        return exercise != null ? exercise.getPhonemes() : null;
    }

    @Override
    public List<WordStressMarker> getDefaultStressMarkers() {
        Exercise exercise = callback.getRecordingExercise();
        return exercise != null ? exercise.getStressMarkers() : null;
    }

    @Override
    public String getRefAudioUrl() {
        return null;
    }

    @Override
    public void quitLevel() {
        callback.exitScreen();
    }

    @Override
    public void restartLevel() {
        callback.onRetry();
    }

    @Override
    public void resumeLevel() {
    }

    @Override
    public boolean isScreenStopped() {
        // The inverse of the active flag, so the helper sees the screen as stopped while it is
        // deactivated.
        return !active;
    }

    @Override
    public int getExerciseId() {
        // Returns the current index, the same value as currentExerciseIndex.
        return callback.getCurrentIndex();
    }
}
