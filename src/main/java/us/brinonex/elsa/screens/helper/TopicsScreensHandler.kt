package us.brinonex.elsa.screens.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.IntonationModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.CategoryTopicsScreen
import us.brinonex.elsa.screens.home.ExploreScreen

class TopicsScreensHandler(activity: ScreenBase, analyticsTracker: AnalyticsTracker?) {
    private var categoryTopicsScreen: CategoryTopicsScreen? = null
    private var exploreScreen: ExploreScreen? = null
    private val view: View

    companion object {
        const val TOPICS_TAB_V1 = "v1" // Old Explore(List of Topics) screen
        const val TOPICS_TAB_V2 = "v2" // New Topics screen categorized by sections
        fun getJson(): String {
            val firebaseRemoteConfig: FirebaseRemoteConfig? =
                GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            // The v1 default is used only when remote config is missing; an empty remote value is
            // parsed as is.
            return firebaseRemoteConfig?.getString("flag_topics_tab") ?:
            "{\"version\":\"$TOPICS_TAB_V1\"}"
        }
    }

    init {
        // Parse string to model class
        val intonationModel = GsonFactory.fromJson("flag_topics_tab", getJson(), IntonationModel::class.java) as? IntonationModel

        // Check categories are available -
        // Otherwise just show `v1` UI
        var contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        // Both the remote flag and non-empty categories are needed for v2.
        val isTopicsTabV2 = intonationModel?.verson == TOPICS_TAB_V2 && contentHolder?.categories?.isNotEmpty() == true

        // Prepare layout based on version type
        val layoutId = if (isTopicsTabV2) R.layout.home_topics_screen else R.layout.home_explore_screen_new
        // The decor view only supplies layout params; the view is not attached here, and callers
        // add it through getView.
        view = LayoutInflater.from(activity).inflate(layoutId, activity.window.decorView as ViewGroup, false)

        // Initialize versions
        if (isTopicsTabV2) {
            categoryTopicsScreen = CategoryTopicsScreen(activity, view, analyticsTracker)
        } else {
            exploreScreen = ExploreScreen(activity, view, analyticsTracker)
        }
    }

    fun getView(): View = view

    /**
     * Follows which screen was built, so v2 falls back to v1 when categories were empty.
     */
    fun getVersion(): String {
        return when {
            (categoryTopicsScreen != null) -> TOPICS_TAB_V2
            else -> TOPICS_TAB_V1
        }
    }

    fun initViews() {
        // Initialize views in respective versions
        categoryTopicsScreen?.initViews()
        exploreScreen?.initViews()
    }

    /**
     * Only one screen exists, so only one call runs; isUpdate reaches the v2 screen only.
     */
    fun populateData(isUpdate: Boolean = false) {
        // Populate data in respective versions
        categoryTopicsScreen?.populateAllContents(isUpdate)
        exploreScreen?.populateDataToListViews()
    }
}
