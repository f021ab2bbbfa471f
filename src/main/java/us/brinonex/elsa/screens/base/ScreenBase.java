/*
 * Base activity that all screens extend. Lifecycle overrides record when the screen was created
 * and resumed, and onPause reports the seconds since the last resume to the bound AnalyticsTracker
 * under getScreenName. dispatchTouchEvent keeps a touching flag that screens can poll. Permission
 * requests keep one pending listener per request code. onRequestPermissionsResult takes that
 * listener, clears the field, and calls granted or rejected exactly once.
 */
package us.brinonex.elsa.screens.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.Foreground;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Base of the app's screens: screen name for analytics, time on screen, open/visible state,
 * touch state and the run-time permission requests the screens make.
 */
public abstract class ScreenBase extends AppCompatActivity {

    /**
     * These codes tell onRequestPermissionsResult which pending listener to answer; results with
     * any other code are passed to super and otherwise ignored.
     */
    private static final int RECORDING_PERMISSIONS_REQUEST_CODE = 2001;
    private static final int MEDIA_ACCESS_PERMISSIONS_REQUEST_CODE = 2002;

    /**
     * The recording set holds only RECORD_AUDIO, so isMicrophonePermissionGranted and
     * isRecordingPermissionsGranted check the same permission.
     */
    private static final String[] RECORDING_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private static final String[] MEDIA_ACCESS_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionsListener {
        void onPermissionsGranted();

        void onPermissionsRejected();
    }

    /**
     * Both times come from SystemClock.elapsedRealtime, which keeps counting during deep sleep and
     * ignores wall-clock changes.
     */
    private long createTimeMillis;
    private long resumeTimeMillis;
    private boolean activityVisible = false;
    private boolean touching = false;
    /**
     * Only one listener of each kind can be pending: a second request before the first result
     * replaces the earlier listener, which then never hears back.
     */
    private PermissionsListener recordingPermissionsListener;
    private PermissionsListener mediaAccessPermissionsListener;

    /**
     * Name of the screen as analytics reports it; null when the screen reports none.
     */
    protected String getScreenName() {
        return null;
    }

    public String getScreenIdentifier() {
        return getScreenName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTimeMillis = SystemClock.elapsedRealtime();
        // Runs on every screen create; isAppVisible later reads Foreground through the same
        // Application.
        Foreground.init(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        // Reset on every resume, so onPause measures only the latest visible stretch, not the
        // screen's whole life.
        resumeTimeMillis = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        String screenIdentifier = getScreenIdentifier();
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        // Nothing is recorded when no tracker is bound or the screen name is null or empty; the
        // base getScreenName returns null.
        if (analyticsTracker != null && !TextUtils.isEmpty(screenIdentifier)) {
            // Integer division truncates: resumed at 10,000 ms and paused at 73,500 ms gives 63
            // seconds.
            int seconds = (int) ((SystemClock.elapsedRealtime() - resumeTimeMillis) / 1000);
            analyticsTracker.recordTimeSpendOnScreen(screenIdentifier, seconds);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action ignores ACTION_POINTER_DOWN and ACTION_POINTER_UP. touching therefore
        // turns on at the first finger down and off only at the final up or a cancel.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        // The event is always passed on; tracking never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Seconds since the screen was created.
     */
    public int getElapsedTime() {
        // Counts from onCreate and truncates to whole seconds, so 4,999 ms reads as 4.
        return (int) ((SystemClock.elapsedRealtime() - createTimeMillis) / 1000);
    }

    public boolean isActivityClosed() {
        // True once finish() has run, even before onDestroy, so callers can skip UI work on a
        // screen that is leaving.
        return isFinishing() || isDestroyed();
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public boolean isAppVisible() {
        return Foreground.get(getApplication()).isForeground();
    }

    /**
     * Tells the user the screen's data could not be loaded and closes the screen.
     */
    public void finishWithError() {
        AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
        finish();
    }

    /**
     * Starts the app again from its launcher, e.g. when the shared data a screen needs was lost
     * with the process, and closes this screen.
     */
    public void restartApp() {
        Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task and starts the launcher as
        // the new root; finish() then closes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Called when a popup shown over the screen closes without finishing it.
     */
    public void resumeActivity() {
    }

    /**
     * Every permission must be granted; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isMicrophonePermissionGranted() {
        return hasPermissions(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public boolean isRecordingPermissionsGranted() {
        return hasPermissions(RECORDING_PERMISSIONS);
    }

    public boolean isMediaAccessPermissionsGranted() {
        return hasPermissions(MEDIA_ACCESS_PERMISSIONS);
    }

    public void showAllRecordingPermissions(PermissionsListener listener) {
        // When the permission is already held, the listener is called at once, synchronously, and
        // is not stored.
        if (isRecordingPermissionsGranted()) {
            if (listener != null) {
                listener.onPermissionsGranted();
            }
            return;
        }
        recordingPermissionsListener = listener;
        // The result arrives later in onRequestPermissionsResult under
        // RECORDING_PERMISSIONS_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, RECORDING_PERMISSIONS, RECORDING_PERMISSIONS_REQUEST_CODE);
    }

    public void requestMediaAccessPermissions(PermissionsListener listener) {
        if (isMediaAccessPermissionsGranted()) {
            if (listener != null) {
                listener.onPermissionsGranted();
            }
            return;
        }
        mediaAccessPermissionsListener = listener;
        // WRITE and READ external storage are requested together, and both must be granted for the
        // listener to hear success.
        ActivityCompat.requestPermissions(this, MEDIA_ACCESS_PERMISSIONS, MEDIA_ACCESS_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsListener listener;
        if (requestCode == RECORDING_PERMISSIONS_REQUEST_CODE) {
            listener = recordingPermissionsListener;
            // The field is cleared before the callback runs, so each listener fires at most once
            // and is not kept afterwards.
            recordingPermissionsListener = null;
        } else if (requestCode == MEDIA_ACCESS_PERMISSIONS_REQUEST_CODE) {
            listener = mediaAccessPermissionsListener;
            mediaAccessPermissionsListener = null;
        } else {
            return;
        }
        if (listener == null) {
            return;
        }
        // An empty grantResults array, which the platform gives when a request is cancelled,
        // counts as a rejection. One denied entry is enough to reject.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            listener.onPermissionsGranted();
        } else {
            listener.onPermissionsRejected();
        }
    }
}
