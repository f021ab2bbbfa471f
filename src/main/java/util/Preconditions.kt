/*
 * Lists an activity's windows by reading the private view and layout-param lists of the platform's
 * WindowManagerGlobal through reflection. For each window that matches, it records the view,
 * token, params and on-screen position. Any reflection error, such as a missing field, is thrown
 * to the caller.
 */
package util

import android.app.Activity
import android.os.IBinder
import android.view.View
import android.view.WindowManager

/**
 * The windows an activity shows (its own first, then its dialogs), read from the window manager.
 */
internal object Preconditions {

    class RootWindow(
        val view: View?,
        val token: IBinder?,
        val layoutParams: WindowManager.LayoutParams?,
        val offsetX: Float,
        val offsetY: Float,
    )

    fun getRootWindows(activity: Activity): MutableList<RootWindow> {
        val globalClass = Class.forName("android.view.WindowManagerGlobal")
        val global = globalClass.getMethod("getInstance").invoke(null)
        val viewsField = globalClass.getDeclaredField("mViews").apply { isAccessible = true }
        val paramsField = globalClass.getDeclaredField("mParams").apply { isAccessible = true }
        val views = (viewsField.get(global) as List<*>).filterIsInstance<View>()
        val params = (paramsField.get(global) as List<*>).filterIsInstance<WindowManager.LayoutParams>()
        val activityToken = activity.window.attributes.token
        val windows = mutableListOf<RootWindow>()
        /**
         * The two lists are matched by index, so a view with no params at its index gets null
         * layoutParams.
         */
        for (i in views.indices) {
            val layoutParams = params.getOrNull(i)
            val view = views[i]
            // A window belongs to the activity when its own token or its params' token is the
            // activity window's token, which also takes in dialogs attached to it.
            if (view.windowToken != activityToken && layoutParams?.token != activityToken) continue
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            windows.add(RootWindow(view, view.windowToken, layoutParams, location[0].toFloat(), location[1].toFloat()))
        }
        return windows
    }
}
