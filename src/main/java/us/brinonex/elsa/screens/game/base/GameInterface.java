package us.brinonex.elsa.screens.game.base;

import android.app.Activity;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.game.Game;

/**
 * Callbacks a game screen exposes so that shared recording and scoring code can drive it.
 */
public interface GameInterface {
    //Get the activity of the screen.
    Activity getActivity();

    //Update other buttons during the play and finish time. (E.g. Navigation buttons - Next, Back)
    void updateButtonVisibility();

    //Handle time out.
    boolean onTimeOut(boolean evenIfStreamInProgress);

    void onStartShowingDotProgress();

    //On stream finished. Update contents in the screen after streaming.
    void onStreamFinished(SpeechRecorderResult speechRecorderResult);

    /**
     * The flag reports whether a dialog is already showing, so the implementation can avoid
     * stacking another one.
     */
    void onStreamFailed(boolean isDialogShowing);

    //Current game.
    Game currentGame();

    //Current exercise index in the Game.
    int currentExerciseIndex();

    //Transcript of the current Exercise. Each field in the data structure is an Arpabet.
    List<TranscriptArpabet> currentTranscript();

    //Default phones of the current Exercise.
    List<Phoneme> getDefaultPhonemes();

    //Default Word Stress of the current Exercise.
    List<WordStressMarker> getDefaultStressMarkers();

    //Reference audio url of the current sentence/ word.
    String getRefAudioUrl();

    //Quit level from game.
    void quitLevel();

    //Restart level.
    void restartLevel();

    /**
     * Continues the current level after it has been interrupted.
     */
    void resumeLevel();

    //Has the screen been stopped.
    boolean isScreenStopped();

    //Id of the current exercise in the screen.
    int getExerciseId();
}
