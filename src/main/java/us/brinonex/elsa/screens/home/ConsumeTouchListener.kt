package us.brinonex.elsa.screens.home

import android.view.MotionEvent
import android.view.View

/**
 * Returning true consumes every touch, so views beneath it get none.
 */
object ConsumeTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
