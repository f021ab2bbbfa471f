package com.syvinor.shake.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction

import com.syvinor.shake.R
import com.syvinor.shake.internal.ActivityHistoryDetailFragment
import com.syvinor.shake.internal.ActivityHistoryFragment
import com.syvinor.shake.internal.ShakeGlobals
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.EventTracker
import com.syvinor.shake.internal.HomeFragment
import com.syvinor.shake.internal.InspectFragment
import com.syvinor.shake.internal.Logger
import com.syvinor.shake.internal.NewChatFragment
import com.syvinor.shake.internal.NewTicketFragment
import com.syvinor.shake.internal.ScreenRecordingLauncher
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeInvocationData
import com.syvinor.shake.internal.ShakeScreenListener
import com.syvinor.shake.internal.TicketMarkFragment
import com.syvinor.shake.internal.TouchTracker
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.ui.base.LoggerActivity

/**
 * Hosts every Shake screen as a fragment in one container, with each back stack entry named by its
 * screen tag so navigation can tell which screen is on top.
 */
class ShakeActivity : LoggerActivity(R.layout.shake_sdk_activity), ShakeScreenListener {

    private var sessionController: ShakeInvocationData? = ServiceLocator.getInvocationData()
    private var cleanupHandler: TouchTracker? = ServiceLocator.getCleanupHandler()
    private var navigationController: ScreenRecordingLauncher? =
        ServiceLocator.getScreenRecordingLauncher()

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            navigateBack()
        }
    }

    /**
     * Runs on every exit path and when leaving the new ticket screen, so invocation state and
     * cleanup are never carried into the next session.
     */
    private fun releaseSessions() {
        sessionController?.reset()
        cleanupHandler?.reset()
        ServiceLocator.viewModelStore()?.clear()
    }

    /**
     * Returns the name of the top back stack entry, or an empty string when the stack is empty, so
     * comparing it with any screen tag is then false.
     */
    private fun getCurrentScreenTag(): String {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        val lastActiveFragment =
            if (backStackEntryCount > 0) supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1) else null
        return lastActiveFragment?.name ?: ""
    }

    /**
     * Back handling: an empty stack dismisses Shake, a single ticket or chat screen falls back to
     * home, any other single screen dismisses, and deeper stacks just pop.
     */
    private fun navigateBack() {
        Logger.info("Navigated back")
        EventTracker.trackNavigateBack(this)

        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        if (backStackEntryCount == 0) {
            dismissShake()
            return
        }
        val lastBackStackEntry = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
        // Leaving the new ticket screen by back always drops its session, whatever remains below
        // it.
        if (lastBackStackEntry.name == TAG_NEW_TICKET_FRAGMENT) {
            releaseSessions()
        }

        if (backStackEntryCount == 1) {
            if (lastBackStackEntry.name == TAG_NEW_TICKET_FRAGMENT ||
                lastBackStackEntry.name == TAG_CHAT_FRAGMENT ||
                lastBackStackEntry.name == TAG_NEW_CHAT_FRAGMENT
            ) {
                // The pop runs immediately so that showHomeScreen sees the emptied stack and does
                // not find a stale tag on top.
                supportFragmentManager.popBackStackImmediate()
                showHomeScreen()
            } else {
                dismissShake()
            }
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    private fun applyTheme() {
        val theme = ServiceLocator.getShakeThemeLoader() ?: return
        // Both the app's target and the device must be above API 34; otherwise the older status
        // and navigation bar colour calls are used.
        if (applicationContext.applicationInfo.targetSdkVersion > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            window.setBackgroundDrawable(ColorDrawable(theme.backgroundColor))
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = theme.backgroundColor
            window.navigationBarColor = theme.backgroundColor
        }
        val rootView = findViewById<View>(R.id.shake_sdk_root_view)
        rootView?.setBackgroundColor(theme.backgroundColor)
    }

    // On Android 15+ the root view is padded by the system bar and keyboard insets
    private fun setupInsets() {
        val rootView = findViewById<View>(R.id.shake_sdk_root_view)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The bottom padding takes the larger of the system bar and keyboard insets, e.g. a
            // nav bar of 48 and a keyboard of 300 give 300, so content stays above the keyboard
            // without adding both.
            rootView.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                var result = insets
                val systemBars = result.getInsets(WindowInsets.Type.systemBars())
                val ime = result.getInsets(WindowInsets.Type.ime())
                val bottom = systemBars.bottom.coerceAtLeast(ime.bottom)
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, bottom)
                result
            }
        } else {
            rootView.fitsSystemWindows = true
        }
    }

    override fun showNewTicket() {
        Logger.info("NewTicket screen displayed")

        // Reopening the screen already on top first pops it, so repeated calls never stack two
        // copies of the same screen.
        if (getCurrentScreenTag() == TAG_NEW_TICKET_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val newTicketFragment = NewTicketFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                newTicketFragment,
                TAG_NEW_TICKET_FRAGMENT
            )
            addToBackStack(TAG_NEW_TICKET_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    override fun showActivityHistory() {
        Logger.info("Activity history screen displayed")

        if (getCurrentScreenTag() == TAG_ACTIVITY_HISTORY_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val activityHistoryFragment = ActivityHistoryFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                activityHistoryFragment,
                TAG_ACTIVITY_HISTORY_FRAGMENT
            )
            addToBackStack(TAG_ACTIVITY_HISTORY_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    override fun showNewChat() {
        Logger.info("New chat screen displayed")

        if (getCurrentScreenTag() == TAG_NEW_CHAT_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val newChatFragment = NewChatFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                newChatFragment,
                TAG_NEW_CHAT_FRAGMENT
            )
            addToBackStack(TAG_NEW_CHAT_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    /**
     * Routes through the dispatcher so the same back logic and tracking run as for a system back
     * press.
     */
    override fun goBack() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Unlike dismissShake this closes the session with true and never requests the recording
     * permission.
     */
    override fun closeShake() {
        Logger.debug("Shake closed")
        ShakeGlobals.setScreenshotsEnabled(false)
        releaseSessions()
        sessionController?.close(true)
        ShakeGlobals.getGlobalConfig()?.shakeDismissListener?.onShakeDismiss()
        finish()
    }

    /**
     * Finishes without releasing sessions, leaving them for the screenshot flow.
     */
    override fun grabScreenshot() {
        Logger.info("Grab screenshot pressed")
        ShakeGlobals.setScreenshotsEnabled(false)
        ShakeGlobals.setChatEnabled(true)
        finish()
    }

    override fun showInspect() {
        Logger.info("Inspect screen displayed")

        if (getCurrentScreenTag() == TAG_INSPECT_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val inspectFragment = InspectFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                inspectFragment,
                TAG_INSPECT_FRAGMENT
            )
            addToBackStack(TAG_INSPECT_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    override fun dismissShake() {
        Logger.debug("Shake closed")
        ShakeGlobals.setScreenshotsEnabled(false)
        releaseSessions()
        sessionController?.close(false)
        ShakeGlobals.getGlobalConfig()?.shakeDismissListener?.onShakeDismiss()
        // The permission request is skipped when this activity is the task root.
        if (!isTaskRoot) {
            navigationController?.requestAutoRecordingPermission()
        }
        finish()
    }

    fun showHomeScreen() {
        Logger.info("Home screen displayed")

        if (getCurrentScreenTag() == TAG_HOME_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val homeFragment = HomeFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                homeFragment,
                TAG_HOME_FRAGMENT
            )
            addToBackStack(TAG_HOME_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        setupInsets()

        Logger.debug("Shake opened.")

        // Only a fresh launch handles the intent; after recreation the fragment manager restores
        // the back stack itself.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        // Runs after handleIntent, so the root view already exists for the colour to be applied.
        applyTheme()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // A missing extra defaults to 0, which opens the home screen; any unknown value finishes
        // the activity.
        val shakeScreen = intent.getIntExtra("shakeScreen", 0)
        when (shakeScreen) {
            INTENT_SHOW_HOME_SCREEN -> showHomeScreen()
            INTENT_SHOW_NEW_TICKET -> showNewTicket()
            INTENT_SHOW_CHAT -> {
                // A missing ticket id is passed on as an empty string rather than null.
                val ticketId = intent.getStringExtra("ticketId") ?: ""
                showChat(ticketId)
            }

            INTENT_SHOW_NEW_CHAT -> showNewChat()
            else -> {
                finish()
            }
        }
    }

    override fun showChat(ticketId: String) {
        Logger.info("Chat screen displayed")

        // A new chat screen on top is replaced as well, so the chat takes its place instead of
        // stacking above it.
        if (getCurrentScreenTag() == TAG_CHAT_FRAGMENT ||
            getCurrentScreenTag() == TAG_NEW_CHAT_FRAGMENT
        ) {
            supportFragmentManager.popBackStackImmediate()
        }

        val chatFragment = ChatFragment()
        val bundle = Bundle()
        bundle.putSerializable("ticketId", ticketId)
        chatFragment.arguments = bundle

        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                chatFragment,
                TAG_CHAT_FRAGMENT
            )
            addToBackStack(TAG_CHAT_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    override fun showActivityHistoryDetail(title: Int, items: ArrayList<*>) {
        Logger.info("Activity history detail screen displayed")

        if (getCurrentScreenTag() == TAG_ACTIVITY_HISTORY_DETAIL_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val bundle = Bundle()
        bundle.putSerializable("detailFragment", items)
        bundle.putInt("detailFragmentTitle", title)

        val activityHistoryDetailFragment = ActivityHistoryDetailFragment()
        activityHistoryDetailFragment.arguments = bundle

        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                activityHistoryDetailFragment,
                TAG_ACTIVITY_HISTORY_DETAIL_FRAGMENT
            )
            addToBackStack(TAG_ACTIVITY_HISTORY_DETAIL_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    override fun showTicketMark(attachment: Attachment) {
        Logger.info("TicketMark screen displayed")

        if (getCurrentScreenTag() == TAG_TICKET_MARK_FRAGMENT) {
            supportFragmentManager.popBackStackImmediate()
        }

        val bundle = Bundle()
        bundle.putSerializable("attachmentId", attachment.id)

        val ticketMarkFragment = TicketMarkFragment()
        ticketMarkFragment.arguments = bundle

        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.shake_sdk_root_view,
                ticketMarkFragment,
                TAG_TICKET_MARK_FRAGMENT
            )
            addToBackStack(TAG_TICKET_MARK_FRAGMENT)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }.commit()
    }

    /**
     * Clears any earlier in-app recording before finishing.
     */
    override fun recordVideo() {
        Logger.info("Record video pressed")
        ShakeGlobals.setScreenshotsEnabled(false)
        ShakeGlobals.setDebugMode(true)

        navigationController?.clearInAppRecordingStorage()

        finish()
    }

    companion object {
        // Screen related
        const val INTENT_SHOW_HOME_SCREEN = 0
        const val INTENT_SHOW_NEW_TICKET = 1
        const val INTENT_SHOW_CHAT = 3
        const val INTENT_SHOW_NEW_CHAT = 99

        /**
         * Back stack entry names; navigateBack and the duplicate checks compare against them, so
         * each must stay unique.
         */
        private const val TAG_HOME_FRAGMENT = "w2"
        private const val TAG_NEW_TICKET_FRAGMENT = "v4"
        private const val TAG_ACTIVITY_HISTORY_FRAGMENT = "g"
        private const val TAG_ACTIVITY_HISTORY_DETAIL_FRAGMENT = "e"
        private const val TAG_CHAT_FRAGMENT = "d0"
        private const val TAG_NEW_CHAT_FRAGMENT = "q4"
        private const val TAG_INSPECT_FRAGMENT = "g3"
        private const val TAG_TICKET_MARK_FRAGMENT = "n9"
    }
}
