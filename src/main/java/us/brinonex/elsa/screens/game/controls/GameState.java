/*
 * Three independent booleans plus one Uploader built with this state. Uploads set the same
 * uploading flag that isUploading and isStopping read. The aliases let other games use their own
 * names for the same flags.
 */
package us.brinonex.elsa.screens.game.controls;

/**
 * Recording, scoring and upload state of the exercise being played.
 */
public class GameState {

    private boolean recording;
    private boolean processing;
    private boolean uploading;
    /**
     * Created once per state and kept through reset, which clears only the flags.
     */
    private final Uploader uploader = new Uploader(this);

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * The word art game's name for isRecording: its recording is under way.
     */
    public boolean isCompleted() {
        return isRecording();
    }

    /**
     * The word art game's name for isProcessing: the stopped recording is being scored.
     */
    public boolean isLevelFinished() {
        return isProcessing();
    }

    public Uploader getUploader() {
        return uploader;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * The sentence stress game's name for isUploading.
     */
    public boolean isStopping() {
        return isUploading();
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * Clears the flags for the next exercise.
     */
    public void reset() {
        // The uploader stays in place. A copy still running clears uploading again in its own
        // finally when it ends.
        recording = false;
        processing = false;
        uploading = false;
    }
}
