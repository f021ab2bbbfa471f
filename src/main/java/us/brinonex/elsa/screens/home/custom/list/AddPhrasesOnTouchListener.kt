package us.brinonex.elsa.screens.home.custom.list

import android.view.MotionEvent
import android.view.View

/**
 * Never consumes touches, so the view's normal handling still runs.
 */
class AddPhrasesOnTouchListener: View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
