/*
 * Thin wrapper that starts activities from the activity it was built with.
 */
package launcher

import android.app.Activity
import android.content.Intent

/**
 * Opens screens from the given activity.
 */
class ScreenLauncher(private val activity: Activity) {

    fun launch(intent: Intent) {
        activity.startActivity(intent)
    }
}
