/*
 * Activity started only to run one system prompt: either the screen capture consent, whose result
 * goes to the screen recording launcher, or a runtime permission request, whose answer is stored
 * through PermissionUtils. The intent's extras decide which, and the activity finishes as soon as
 * the result arrives.
 */
package com.syvinor.shake.ui.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import com.syvinor.shake.internal.PermissionUtils
import com.syvinor.shake.internal.RecordingPermission
import com.syvinor.shake.internal.ServiceLocator

/**
 * A window-less activity that asks the user for one permission and records the answer.
 */
class RequestPermissionActivity : Activity() {

    /**
     * Kept from onCreate so the result callback knows which permission the answer is for.
     */
    private var permission: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mere presence of the capture extra picks this path, since 0 is a valid mode.
        if (intent.hasExtra(EXTRA_CAPTURE_MODE)) {
            val projectionManager = getSystemService(MediaProjectionManager::class.java)
            startActivityForResult(projectionManager.createScreenCaptureIntent(), CAPTURE_REQUEST_CODE)
            return
        }
        permission = intent.getStringExtra(EXTRA_PERMISSION)
        val requested = permission
        // Without a permission there is nothing to ask, so the activity closes at once.
        if (requested == null) {
            finish()
            return
        }
        requestPermissions(arrayOf(requested), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val requested = permission
        if (requestCode == REQUEST_CODE && requested != null) {
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            PermissionUtils.putPermissionState(requested, if (granted) "PERMISSION_GRANTED" else "PERMISSION_DENIED")
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAPTURE_REQUEST_CODE) {
            // A null launcher means no recording starts, but the activity still finishes.
            val launcher = ServiceLocator.getScreenRecordingLauncher()
            val grant = RecordingPermission(resultCode, data)
            // Only 0 starts auto recording; any other value, not just 1, starts in-app recording.
            if (intent.getIntExtra(EXTRA_CAPTURE_MODE, 0) == 0) {
                launcher?.startAutoRecording(grant)
            } else {
                launcher?.startInAppRecording(grant)
            }
        }
        // finish runs for any request code, so the activity closes after whatever result arrives.
        finish()
    }

    companion object {
        private const val EXTRA_PERMISSION = "permission"
        private const val EXTRA_CAPTURE_MODE = "capture_mode"
        private const val REQUEST_CODE = 1
        private const val CAPTURE_REQUEST_CODE = 2

        /**
         * Asks for screen capture; mode 0 starts auto recording, 1 in-app recording.
         */
        @JvmStatic
        fun createIntent(context: Context, mode: Int): Intent {
            val intent = Intent(context, RequestPermissionActivity::class.java)
            intent.putExtra(EXTRA_CAPTURE_MODE, mode)
            return intent
        }

        @JvmStatic
        fun createIntent(context: Context, permission: String): Intent {
            val intent = Intent(context, RequestPermissionActivity::class.java)
            intent.putExtra(EXTRA_PERMISSION, permission)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }
}
