/*
 * ViewPager that, while swiping is off, neither intercepts nor handles touches. It still changes
 * page when setCurrentItem is called.
 */
package us.brinonex.elsa.screens.onboarding.v2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be switched off, so pages change only when the screen sets them.
 */
class ViewPagerCustom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var enableSwipe = true

    fun setEnableSwipe(enable: Boolean) {
        enableSwipe = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The check runs before the superclass call, so with swiping off the pager never starts a
        // drag and child views get the touches.
        return enableSwipe && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false reports the touch as not consumed.
        return enableSwipe && super.onTouchEvent(ev)
    }
}
