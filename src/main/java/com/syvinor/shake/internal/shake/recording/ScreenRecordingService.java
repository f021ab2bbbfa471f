package com.syvinor.shake.internal.shake.recording;

import tasks.ReleaseTask;

import compat.ForegroundServiceHelper;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.view.Surface;

import com.syvinor.shake.internal.AttachmentDirectories;
import com.syvinor.shake.internal.Logger;
import com.syvinor.shake.internal.RecordingDirectory;
import com.syvinor.shake.internal.RecordingFinalizer;
import com.syvinor.shake.internal.RecordingNotification;
import com.syvinor.shake.internal.ScreenRecordingLauncher;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.VideoSizeCalculator;

import callbacks.ProjectionCallback;
import callbacks.RecordingHandler;

/**
 * Foreground service for screen recording.
 */
public class ScreenRecordingService extends Service {

    private boolean foregroundStarted = false;

    private RecordingHandler handler;
    private AttachmentDirectories session;
    private RecordingDirectory directory;
    private RecordingFinalizer fileNamer;
    private ScreenRecordingLauncher settings;
    private int resultCode;
    private Intent projectionData;

    private MediaRecorder mediaRecorder;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    // Accessors for helper classes outside this class.
    public static VirtualDisplay getVirtualDisplay(ScreenRecordingService service) {
        return service.virtualDisplay;
    }

    public static MediaRecorder getMediaRecorder(ScreenRecordingService service) {
        return service.mediaRecorder;
    }

    public static RecordingDirectory getDirectory(ScreenRecordingService service) {
        return service.directory;
    }

    public static RecordingFinalizer getFileNamer(ScreenRecordingService service) {
        return service.fileNamer;
    }

    public static AttachmentDirectories getSession(ScreenRecordingService service) {
        return service.session;
    }

    public static ScreenRecordingLauncher getSettings(ScreenRecordingService service) {
        return service.settings;
    }

    public static int getResultCode(ScreenRecordingService service) {
        return service.resultCode;
    }

    public static Intent getProjectionData(ScreenRecordingService service) {
        return service.projectionData;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not used.
        return null;
    }

    @Override
    public void onCreate() {
        // Runs before onStartCommand, so foregroundStarted is already settled when recording is
        // asked to start.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        Logger.info("Recording service onDestroy()");

        // Service did not start in foreground. Just return.
        if (!foregroundStarted) return;

        stopRecording();
        releaseAsync();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Result of the screen capture permission request, used to obtain the MediaProjection.
        resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 0);
        projectionData = intent.getParcelableExtra("EXTRA_DATA");

        directory = (RecordingDirectory) intent.getSerializableExtra("EXTRA_DIRECTORY");

        // Recording starts from a message on this handler, with the startId in arg1, not directly
        // from here.
        handler = new RecordingHandler(this);
        session = new AttachmentDirectories(this);
        fileNamer = new RecordingFinalizer(directory);
        settings = ServiceLocator.getScreenRecordingLauncher();

        Message msg = handler.obtainMessage();
        msg.arg1 = startId;

        handler.sendMessage(msg);

        // If the process is killed, the service restarts with the same intent, so the projection
        // extras are delivered again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Starts screen recording on the given service.
     */
    public static void startRecording(ScreenRecordingService service, int resultCode, Intent data) {
        service.startRecording(resultCode, data);
    }

    private void showForegroundNotification() {
        final Notification notification = (new RecordingNotification(this)).build();

        // From Android Q the helper passes the media projection service type; a SecurityException
        // there means the manifest lacks the permission for that type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ForegroundServiceHelper.startForeground(this, notification);
            } catch (SecurityException e) {
                Logger.warning("Screen recording feature requires android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION permission for Android version 14 or later");
                // foregroundStarted stays false, so startRecording and onDestroy do nothing.
                stopSelf();
                return;
            }
        } else {
            startForeground(23, notification);
        }

        foregroundStarted = true;
    }

    private void stopRecording() {
        // The recorder is stopped before the projection and released only after stop; a failed
        // stop (as with a recording that never started) still lets every release step run.
        try {
            if (mediaRecorder != null) mediaRecorder.stop();
        } catch (Exception e) {
            Logger.error("Failed to stop recording", e);
        }
        try {
            if (mediaProjection != null) mediaProjection.stop();
            if (mediaRecorder != null) mediaRecorder.release();
            if (virtualDisplay != null) virtualDisplay.release();
        } catch (Exception e) {
            Logger.error("Failed to stop recording", e);
        }
    }

    private void startRecording(int resultCode, Intent data) {
        // Needs the foreground notification to be active before the screen can be captured.
        if (!foregroundStarted) return;

        Logger.info("Started recording");

        try {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaRecorder = new MediaRecorder();

            int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
            VideoSizeCalculator videoSizeCalculator = new VideoSizeCalculator(this);
            int videoWidth = videoSizeCalculator.getVideoWidth();
            int videoHeight = videoSizeCalculator.getVideoHeight();
            String outputPath = directory.getOutputPath();

            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoEncodingBitRate(2000000);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setOutputFile(outputPath);
            // prepare must run after every setter and before getSurface, or the recorder has no
            // input surface.
            mediaRecorder.prepare();

            final Surface surface = mediaRecorder.getSurface();

            // The projection is requested only after the recorder is ready so its surface can back
            // the virtual display at once.
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            mediaProjection.registerCallback(new ProjectionCallback(this, surface), null);

            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "SCREEN_RECORDING_DISPLAY",
                    videoWidth,
                    videoHeight,
                    dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    surface,
                    null,
                    null
            );

            // Starts after the virtual display is attached so frames reach the surface from the
            // first frame on.
            mediaRecorder.start();
        } catch (Exception e) {
            // On failure the service stops; fields set so far are cleaned up by stopRecording in
            // onDestroy.
            Logger.error("Start failed", e);
            stopSelf();
        }
    }

    private void releaseAsync() {
        AsyncTask.execute(new ReleaseTask(this, 22));
    }

}
