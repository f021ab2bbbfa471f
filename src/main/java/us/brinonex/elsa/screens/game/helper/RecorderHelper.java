package us.brinonex.elsa.screens.game.helper;

import java.io.File;

import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.sound.SoundRecorder;
import us.brinonex.elsa.utils.FileUtils;

/**
 * Tracks recorder UI state on top of SoundRecorder. Setters only move between allowed states:
 * Ready is reachable only from Disabled or Checking, and Recording only from Ready.
 */
public class RecorderHelper {
    private enum RecorderState {
        Disabled,
        Ready,
        Recording,
        Checking
    }

    private final SoundRecorder soundRecorder;
    private RecorderState recorderState;
    /**
     * -1 means no recording is in progress; startRecording sets it and stopRecording clears it.
     */
    private long recordingStartTime = -1;

    public RecorderHelper() {
        this(false);
    }

    public RecorderHelper(boolean noisySignalReceiverEnabled) {
        soundRecorder = new SoundRecorder(noisySignalReceiverEnabled);
        recorderState = RecorderState.Disabled;
    }

    public RecorderState getRecorderState() {
        return recorderState;
    }

    public SoundRecorder getSoundRecorder() {
        return soundRecorder;
    }

    public boolean isRecorderChecking() {
        return recorderState == RecorderState.Checking;
    }

    public boolean isRecorderDisabled() {
        return recorderState == RecorderState.Disabled;
    }

    public boolean isRecorderReady() {
        return recorderState == RecorderState.Ready;
    }

    public boolean isRecording() {
        return recorderState == RecorderState.Recording;
    }

    /**
     * Once the user stops, the recorder is Checking: its last packets go out (stopping) and the
     * answer is awaited (processing), until the result or a stop disables it.
     */
    public boolean isStopping() {
        return isRecorderChecking();
    }

    public boolean isProcessing() {
        return isRecorderChecking();
    }

    public boolean isWaitingForResult() {
        return isRecorderChecking();
    }

    public boolean isFinishing() {
        return isRecorderChecking();
    }

    /**
     * Recording, or checking the stopped recording.
     */
    public boolean isBusy() {
        return isRecording() || isRecorderChecking();
    }

    /**
     * The recording has only just begun (see isRecordingJustStarted).
     */
    public boolean isStarting() {
        return isRecordingJustStarted();
    }

    public boolean isPreparing() {
        return isRecordingJustStarted();
    }

    /**
     * True during the first 1000 ms after startRecording, and always false once stopped.
     */
    public boolean isRecordingJustStarted() {
        // If the difference between current time and recording start time is less than or equal to 1 second.
        return recordingStartTime != -1 && (System.currentTimeMillis() - recordingStartTime <= 1000);
    }

    /**
     * Merges the speech files into a single practice.wav inside the practice directory, so each
     * call writes to the same path.
     */
    public void saveUserPracticeVoice(SpeechRecorderResult recorderResult) {
        File speechDirectory = new File(AppDirectoryPath.APP_SPEECH_DIRECTORY);
        File practiceDirectory = FileUtils.getPracticeRecorderDirectory();
        String destinationPath = practiceDirectory.getAbsolutePath() + "/" + "practice.wav";
        soundRecorder.mergeWaveFiles(speechDirectory, destinationPath, recorderResult);
    }

    public void setRecorderChecking() {
        if (recorderState != RecorderState.Checking) {
            recorderState = RecorderState.Checking;
        }
    }

    public void setRecorderDisabled() {
        if (recorderState != RecorderState.Disabled) {
            recorderState = RecorderState.Disabled;
        }
    }

    public void setRecorderListener(SoundRecorder.EventListener listener) {
        soundRecorder.setListener(listener);
    }

    public void setRecorderReady() {
        // Calls from Ready or Recording are ignored, so this does not cut off an active recording.
        if ((recorderState == RecorderState.Disabled) || (recorderState == RecorderState.Checking)) {
            recorderState = RecorderState.Ready;
        }
    }

    public void setRecorderStarted() {
        // Has no effect unless the state is Ready.
        if (recorderState == RecorderState.Ready) {
            recorderState = RecorderState.Recording;
        }
    }

    public void startRecording(String exerciseId, int analyzeIndex, GameScreenHelper gameScreenHelper) {
        soundRecorder.startRecording(FileUtils.getSpeechRecorderDirectory().getAbsolutePath(), exerciseId, analyzeIndex, gameScreenHelper);
        // The start time is taken after the recorder call returns, so the one-second window runs
        // from when recording has begun.
        recordingStartTime = System.currentTimeMillis();
    }

    public void stopRecording(boolean discard) {
        // Cleared before stopping so isRecordingJustStarted is already false while the stop is
        // running.
        recordingStartTime = -1;
        soundRecorder.stopRecording(discard);
    }
}
