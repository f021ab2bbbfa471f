/*
 * Lists what a level game screen exposes to the helpers that record speech and update its views.
 * Results and navigation go in through the on* methods and refreshViews. The current index,
 * exercise, pause state, session and activity are read back through the getters.
 */
package us.brinonex.elsa.screens.game;

import android.app.Activity;

import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;

/**
 * What a level game screen offers the recorder and view helpers that drive it.
 */
public interface GameScreenCallback {
    void onSpeechResult(SpeechRecorderResult result);

    void onRetry();

    void onPrevious();

    void exitScreen();

    void onAttemptFinished();

    void refreshViews();

    int getCurrentIndex();

    /**
     * The exercise being recorded, whose phonemes and stress markers the recording streams with.
     */
    Exercise getRecordingExercise();

    boolean isPaused();

    GameSession getScoreManager();

    Activity getActivity();
}
