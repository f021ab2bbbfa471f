package us.brinonex.elsa.screens.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.home.HomeScreenActivity
import us.brinonex.elsa.screens.home.ExploreController

/**
 * Hosts the explore tab; every call into the controller is null-safe, so calls made before
 * onCreateView are silently ignored.
 */
class ExploreFragment : BaseFragment() {

    private lateinit var rootView: View
    private var controller: ExploreController? = null

    companion object {
        /**
         * Falls back to a minimal v1 JSON when the remote config or the "flag_topics_tab" key is
         * absent, so callers always get a parseable string.
         */
        fun getTopicsConfig(): String {
            val remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)?.getString("flag_topics_tab")
            return remoteConfig ?: "{\"version\":\"v1\"}"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_explore, container, false)
        initController()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        resumeController()
    }

    fun pauseController() {
        controller?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning activity, whatever its request or result code, marks the exercise as read
        // without resuming learning.
        updateState(readExercise = true, resumeLearning = false)
    }

    private fun initController() {
        // Casts the host activity directly, so this fragment fails if attached to any activity
        // other than HomeScreenActivity.
        controller = ExploreController((activity as HomeScreenActivity), rootView, getAnalyticsTracker())
        startController()
    }

    fun refresh() {
        controller?.let {
            updateState(readExercise = false, resumeLearning = true)
        }
    }

    private fun startController() {
        controller?.start()
    }

    private fun resumeController() {
        controller?.resume()
    }

    private fun updateState(readExercise: Boolean, resumeLearning: Boolean) {
        controller?.updateState(readExercise, resumeLearning)
    }

    /**
     * Returns an empty title until the controller exists.
     */
    fun getScreenTitle(): String = controller?.getScreenTitle() ?: ""
}
