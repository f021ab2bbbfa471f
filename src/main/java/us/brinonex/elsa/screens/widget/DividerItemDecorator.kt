package us.brinonex.elsa.screens.widget

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a horizontal divider under each visible child, spanning the parent's width inside its
 * horizontal padding.
 */
class DividerItemDecorator(val mDivider: Drawable?, val showLastDivider: Boolean) : RecyclerView.ItemDecoration() {

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        if (mDivider == null) {
            return
        }

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        var lim = 0

        // Without showLastDivider the last visible child gets no divider. With no children the
        // range 0..-1 or 0..-2 is empty, so nothing is drawn.
        lim = if (showLastDivider) childCount - 1 else childCount - 2

        for (i in 0..lim) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin and is as tall as its intrinsic
            // height.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider.intrinsicHeight

            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }

    }
}
