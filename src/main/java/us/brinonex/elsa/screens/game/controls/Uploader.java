/*
 * Looks in the given cache directory for a file with the fixed recording name and copies it to
 * fileName. The owning GameState is marked as uploading for the length of the copy.
 */
package us.brinonex.elsa.screens.game.controls;

import java.io.File;

import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.utils.FileUtils;

/**
 * Keeps the user's last recording of an exercise: the recording in the cache directory is copied
 * to the exercise's own file.
 */
public class Uploader {
    /**
     * Only the last path segment of the recording path is kept, so the file is looked for in
     * whatever cache directory upload receives.
     */
    private static final String RECORDING_FILE_NAME = new File(AppDirectoryPath.RECORDING_FILE_PATH).getName();

    private final GameState state;

    Uploader(GameState state) {
        this.state = state;
    }

    public void upload(File cacheDirectory, String fileName, int lastPacketIndex) {
        File recording = new File(cacheDirectory, RECORDING_FILE_NAME);
        // A missing recording returns without touching the uploading flag.
        if (!recording.exists()) {
            return;
        }
        state.setUploading(true);
        try {
            FileUtils.copyAudioFile(recording.getAbsolutePath(), fileName);
        } finally {
            // Cleared in finally, so a copy that throws still leaves uploading false.
            state.setUploading(false);
        }
    }
}
