package us.brinonex.elsa.screens.home.program

import android.view.MotionEvent
import android.view.View

/**
 * Disables touch events on the seek bar.
 */
internal object TouchConsumer : View.OnTouchListener {
    /**
     * Returning true marks every touch as handled, so the seek bar never reacts to drags and only
     * the animation moves it.
     */
    override fun onTouch(v: View?, motionEvent: MotionEvent?): Boolean {
        // Consume the touch event
        return true
    }
}
