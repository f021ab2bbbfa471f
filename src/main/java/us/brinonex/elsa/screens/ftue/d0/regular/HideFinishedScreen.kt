package us.brinonex.elsa.screens.ftue.d0.regular

import android.view.View
import android.widget.LinearLayout

/**
 * Hides the finished screen, then closes the activity or refreshes its list.
 */
class HideFinishedScreen(
    private val allTaskFinishedView: LinearLayout,
    private val hasResults: Boolean,
    private val activity: D0RegularActivity
) : Runnable {
    /**
     * Hides the overlay first, so it never stays visible over the refreshed list.
     */
    override fun run() {
        allTaskFinishedView.visibility = View.GONE
        // With results the activity closes; otherwise the list redraws with its refreshed data.
        if(hasResults){
            activity.finish()
        } else {
            D0RegularActivity.refreshScreen(activity)
        }
    }
}
