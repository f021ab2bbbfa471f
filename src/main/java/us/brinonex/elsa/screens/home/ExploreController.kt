/*
 * Hosts the topics handler inside rootView: start builds and attaches it, and resume and
 * updateState reload its data. Before start both of those calls do nothing, since the handler is
 * still null.
 */
package us.brinonex.elsa.screens.home

import android.view.View
import android.view.ViewGroup

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.screens.helper.TopicsScreensHandler

class ExploreController(private val activity: HomeScreenActivity, private val rootView: View,
                        private val analyticsTracker: AnalyticsTracker?) {
    private var topicsScreensHandler: TopicsScreensHandler? = null

    fun start() {
        // rootView must be a ViewGroup. Its children are removed before the new handler's view is
        // added, so a second start replaces the first view rather than stacking a second one.
        val handler = TopicsScreensHandler(activity, analyticsTracker)
        (rootView as ViewGroup).removeAllViews()
        rootView.addView(handler.getView())
        handler.initViews()
        handler.populateData(false)
        topicsScreensHandler = handler
    }

    fun resume() {
        topicsScreensHandler?.populateData(true)
    }

    fun pause() {
    }

    fun updateState(readExercise: Boolean, resumeLearning: Boolean) {
        topicsScreensHandler?.populateData(true)
    }

    fun getScreenTitle(): String = activity.getString(R.string.home_tab_topics)
}
