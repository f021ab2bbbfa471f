/*
 * recordTouch finds the view at the touch point and describes it by its text, its content
 * description or its resource id. It stores that description as the latest touch and, when a
 * ShakeDao is given, inserts it from one background thread. onCrash copies the latest touch into
 * the crash slot, where later touches do not replace it. reset clears both slots. addTouchEvent
 * sets the latest touch directly, without the activity-history check.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.syvinor.shake.internal.domain.models.TouchEvent
import java.util.concurrent.Executors

/**
 * Keeps the user's latest touch, and the latest touch seen before a crash, for the next report.
 * Taps recorded on the host's windows also go to the activity history.
 */
internal class TouchTracker(private val database: ShakeDao? = null) {
    private var lastTouch: TouchEvent? = null
    private var crashTouch: TouchEvent? = null
    /**
     * A single thread runs the inserts one by one, in the order they were recorded, off the
     * caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun addTouchEvent(event: TouchEvent) {
        lastTouch = event
    }

    fun recordTouch(event: MotionEvent, activity: Activity) {
        // With no config or with activity history off, nothing is recorded, not even the latest
        // touch.
        if (ShakeGlobals.getGlobalConfig()?.isEnableActivityHistory != true) return
        val root = activity.window?.decorView ?: return
        // If the point misses even the root, the root itself is described.
        val target = findTarget(root, event.rawX.toInt(), event.rawY.toInt()) ?: root
        val touch = TouchEvent()
        touch.touchType = "Tap"
        touch.className = target.javaClass.simpleName
        // An EditText is a TextView, so its text is read here, but the first branch skips it so
        // typed input is never stored; it falls back to the label or the id.
        val text = (target as? TextView)?.text?.toString()
        val label = target.contentDescription?.toString()
        when {
            target !is EditText && !text.isNullOrBlank() -> {
                touch.property = text
                touch.propertyType = TouchEvent.PropertyType.TEXT
            }
            !label.isNullOrBlank() -> {
                touch.property = label
                touch.propertyType = TouchEvent.PropertyType.ACCESSIBILITY_LABEL
            }
            // With no text, label or id, the property stays unset and only the class name
            // describes the tap.
            target.id != View.NO_ID -> {
                // The entry name is the id's name in the resources, and a lookup throws for an id
                // that has no entry.
                touch.property = try {
                    target.resources.getResourceEntryName(target.id)
                } catch (e: Exception) {
                    // That failure falls back to the number, such as "2131230890".
                    target.id.toString()
                }
                touch.propertyType = TouchEvent.PropertyType.ID
            }
        }
        touch.timestamp = DateUtils.currentTimestamp()
        addTouchEvent(touch)
        database?.let { db -> executor.execute { db.insertActivityEvent(touch) } }
    }

    /**
     * The topmost shown view under the point, searched from the last drawn child down.
     */
    private fun findTarget(view: View, x: Int, y: Int): View? {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return null
        val location = IntArray(2)
        // Screen coordinates are used because the touch uses rawX and rawY.
        view.getLocationOnScreen(location)
        // The right and bottom edges are exclusive: a view at x 0 that is 100 wide covers 0 to 99.
        if (x < location[0] || y < location[1] || x >= location[0] + view.width || y >= location[1] + view.height) {
            return null
        }
        if (view is ViewGroup) {
            // Children are searched from last to first because later children draw on top.
            for (i in view.childCount - 1 downTo 0) {
                val found = findTarget(view.getChildAt(i), x, y)
                if (found != null) return found
            }
        }
        // When no child contains the point, the group itself is the target.
        return view
    }

    fun onCrash() {
        // Later touches replace lastTouch but leave this copy until reset.
        crashTouch = lastTouch
    }

    fun lastTouchEvent(): TouchEvent? = lastTouch

    fun lastCrashTouchEvent(): TouchEvent? = crashTouch

    fun reset() {
        lastTouch = null
        crashTouch = null
    }
}
