package us.brinonex.elsa.screens.game.controls;

/**
 * Recording, scoring and upload state of the exercise being played.
 */
public class GameState {

    private boolean recording;
    private boolean processing;
    private boolean uploading;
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

    public Uploader getUploader() {
        return uploader;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * Clears the flags for the next exercise.
     */
    public void reset() {
        recording = false;
        processing = false;
        uploading = false;
    }
}
