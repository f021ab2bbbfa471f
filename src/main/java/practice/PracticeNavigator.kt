/*
 * Opens the home screen and closes the current screen.
 */
package practice

import android.app.Activity
import android.content.Intent
import us.brinonex.elsa.screens.home.HomeScreenActivity

/**
 * Takes the user back to the home screen's lessons to practise.
 */
class PracticeNavigator {

    fun startPractice(activity: Activity) {
        val intent = Intent(activity, HomeScreenActivity::class.java)
        // CLEAR_TOP removes the activities above an existing home screen, and SINGLE_TOP reuses
        // that instance instead of creating a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(intent)
        // The current screen is finished as well, so back does not return to it.
        activity.finish()
    }
}
