package com.syvinor.shake.internal

import android.app.Activity
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import java.lang.ref.WeakReference

/**
 * Decorator that records touch events before delegating to the original [Window.Callback].
 */
internal class TouchWindowCallback(
    private val wrappedCallback: Window.Callback?,
    private val activityRef: WeakReference<Activity>,
    private val touchTracker: TouchTracker,
) : Window.Callback {

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN is recorded, so a whole gesture (down, moves, up) yields one touch.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // The activity is held weakly, so this callback, installed on the window, does not
            // keep the Activity alive. Once it is collected, touches pass through without being
            // recorded.
            activityRef.get()?.let { activity ->
                touchTracker.recordTouch(event, activity)
            }
        }

        // The touch is recorded before delegation, whatever the wrapped callback returns. With no
        // wrapped callback, false reports the event as not consumed.
        return wrappedCallback?.dispatchTouchEvent(event) ?: false
    }

    // Delegate all other methods to the wrapped callback.
    override fun dispatchGenericMotionEvent(event: MotionEvent?) =
        wrappedCallback?.dispatchGenericMotionEvent(event) ?: false

    /**
     * Boolean methods fall back to false and void ones to Unit. Without a wrapped callback, the
     * window then behaves as if nothing handled the call.
     */
    override fun dispatchKeyEvent(event: KeyEvent?) = wrappedCallback?.dispatchKeyEvent(event) ?: false

    override fun dispatchKeyShortcutEvent(event: KeyEvent?) = wrappedCallback?.dispatchKeyShortcutEvent(event) ?: false

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?) =
        wrappedCallback?.dispatchPopulateAccessibilityEvent(event) ?: false

    override fun dispatchTrackballEvent(event: MotionEvent?) = wrappedCallback?.dispatchTrackballEvent(event) ?: false

    override fun onActionModeFinished(mode: ActionMode?) = wrappedCallback?.onActionModeFinished(mode) ?: Unit

    override fun onActionModeStarted(mode: ActionMode?) = wrappedCallback?.onActionModeStarted(mode) ?: Unit

    override fun onAttachedToWindow() = wrappedCallback?.onAttachedToWindow() ?: Unit

    override fun onContentChanged() = wrappedCallback?.onContentChanged() ?: Unit

    override fun onCreatePanelMenu(featureId: Int, menu: Menu) =
        wrappedCallback?.onCreatePanelMenu(featureId, menu) ?: false

    /**
     * This returns null when there is no wrapped callback, which lets the platform use its default
     * panel view. The action-mode methods below behave the same way.
     */
    override fun onCreatePanelView(featureId: Int) = wrappedCallback?.onCreatePanelView(featureId)

    override fun onDetachedFromWindow() = wrappedCallback?.onDetachedFromWindow() ?: Unit

    override fun onMenuItemSelected(featureId: Int, item: MenuItem) =
        wrappedCallback?.onMenuItemSelected(featureId, item) ?: false

    override fun onMenuOpened(featureId: Int, menu: Menu) = wrappedCallback?.onMenuOpened(featureId, menu) ?: false

    override fun onPanelClosed(featureId: Int, menu: Menu) = wrappedCallback?.onPanelClosed(featureId, menu) ?: Unit

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu) =
        wrappedCallback?.onPreparePanel(featureId, view, menu) ?: false

    override fun onSearchRequested() = wrappedCallback?.onSearchRequested() ?: false

    override fun onSearchRequested(event: SearchEvent?) = wrappedCallback?.onSearchRequested(event) ?: false

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) =
        wrappedCallback?.onWindowAttributesChanged(attrs) ?: Unit

    override fun onWindowFocusChanged(hasFocus: Boolean) = wrappedCallback?.onWindowFocusChanged(hasFocus) ?: Unit

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?) =
        wrappedCallback?.onWindowStartingActionMode(callback)

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) =
        wrappedCallback?.onWindowStartingActionMode(callback, type)
}
