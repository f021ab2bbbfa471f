/*
 * Takes the finalizer, directories and launcher from the service through its static accessors.
 * When both the finalizer and the directories exist, it finalizes the recording into a new video
 * path. It then passes that path to the launcher.
 */
package tasks;

import com.syvinor.shake.internal.AttachmentDirectories;
import com.syvinor.shake.internal.RecordingFinalizer;
import com.syvinor.shake.internal.ScreenRecordingLauncher;
import com.syvinor.shake.internal.shake.recording.ScreenRecordingService;

/**
 * Runs after a recording stops: joins its chunks into one video and hands the video's path to
 * whoever waits for the recording.
 */
public class ReleaseTask implements Runnable {
    private final ScreenRecordingService service;
    private final int kind;

    public ReleaseTask(ScreenRecordingService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecordingFinalizer finalizer = ScreenRecordingService.getFileNamer(service);
        AttachmentDirectories directories = ScreenRecordingService.getSession(service);
        ScreenRecordingLauncher launcher = ScreenRecordingService.getSettings(service);
        // The path stays null when the finalizer or the directories are missing, so the launcher
        // is still notified but receives null.
        String path = null;
        if (finalizer != null && directories != null) {
            // A new path is taken first so that finalizeRecording has a destination to write to.
            path = directories.newVideoPath();
            finalizer.finalizeRecording(path);
        }
        if (launcher != null) {
            launcher.notifyRecordingResult(path);
        }
    }
}
