/*
 * Turns left swipes on a RecyclerView into revealed strips of buttons. onChildDraw asks the
 * subclass for a row's buttons on first need, caps the slide at their total width and paints them
 * right to left. Each draw stores a button's rectangle and row. A touch listener on the list tests
 * those rectangles when the finger lifts, and taps and scrolls both close the open row through
 * notifyItemChanged. Only one row is open at a time, tracked in swipedPosition.
 */
package us.brinonex.elsa.screens.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row to the left uncovers the buttons the subclass gives for it; a tap on an uncovered
 * button calls its listener with the row's position.
 */
abstract class SwipeHelper(context: Context, private val recyclerView: RecyclerView?) :
        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    interface UnderlayButtonClickListener {
        fun onClick(pos: Int)
    }

    class UnderlayButton(private val text: String,
                         private val icon: Drawable?,
                         private val color: Int,
                         private val clickListener: UnderlayButtonClickListener) {
        /**
         * Null until the first draw, so a tap before that matches nothing; afterwards it holds the
         * last rectangle painted.
         */
        private var bounds: RectF? = null
        private var position: Int = RecyclerView.NO_POSITION

        fun onClick(x: Float, y: Float): Boolean {
            if (bounds?.contains(x, y) == true) {
                clickListener.onClick(position)
                return true
            }
            return false
        }

        fun draw(canvas: Canvas, rect: RectF, pos: Int) {
            val paint = Paint()
            paint.color = color
            canvas.drawRect(rect, paint)
            icon?.let {
                // The icon is a centred square half the shorter side: a 144 by 100 pixel rectangle
                // gives a 50 pixel icon.
                val size = minOf(rect.width(), rect.height()).toInt() / 2
                val left = (rect.centerX() - size / 2).toInt()
                val top = (rect.centerY() - size / 2).toInt()
                it.setBounds(left, top, left + size, top + size)
                it.draw(canvas)
            }
            if (text.isNotEmpty()) {
                paint.color = Color.WHITE
                paint.textAlign = Paint.Align.CENTER
                // The y value is the text baseline, so the text sits just above the exact centre.
                canvas.drawText(text, rect.centerX(), rect.centerY(), paint)
            }
            bounds = rect
            position = pos
        }
    }

    /**
     * 72 dp in pixels; at density 2.0 each button is 144 pixels wide.
     */
    private val buttonWidth = (72 * context.resources.displayMetrics.density)
    /**
     * Buttons are built once per adapter position and reused on every later draw of that position.
     */
    private val buttonsByPosition = HashMap<Int, MutableList<UnderlayButton>>()
    private var swipedPosition = RecyclerView.NO_POSITION

    init {
        recyclerView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && swipedPosition != RecyclerView.NO_POSITION) {
                // any stops at the first button that claims the tap, so overlapping bounds never
                // fire two listeners.
                buttonsByPosition[swipedPosition]?.any { it.onClick(event.x, event.y) }
                // The tap closes the swiped row, so its button bounds are not hit from another row.
                recyclerView?.adapter?.notifyItemChanged(swipedPosition)
                swipedPosition = RecyclerView.NO_POSITION
            }
            // Returning false leaves the event to the RecyclerView, so scrolling and the swipe
            // gesture keep working.
            false
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Any movement of the list closes the open row, since its stored button bounds no
                // longer match the screen.
                if ((dx != 0 || dy != 0) && swipedPosition != RecyclerView.NO_POSITION) {
                    rv.adapter?.notifyItemChanged(swipedPosition)
                    swipedPosition = RecyclerView.NO_POSITION
                }
            }
        })
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, underlayButtons: MutableList<UnderlayButton>)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // A swipe on another row closes the row that was open before it.
        if (swipedPosition != position && swipedPosition != RecyclerView.NO_POSITION) {
            recyclerView?.adapter?.notifyItemChanged(swipedPosition)
        }
        swipedPosition = position
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.5f

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val position = viewHolder.adapterPosition
        var translationX = dX
        // Buttons are drawn only during a leftward swipe of a row with a valid position; otherwise
        // the row moves with the raw dX.
        if (position >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val buttons = buttonsByPosition.getOrPut(position) {
                ArrayList<UnderlayButton>().also { instantiateUnderlayButton(viewHolder, it) }
            }
            // The slide stops once all buttons are uncovered: with two 144 pixel buttons the cap
            // is -288, so a drag to -500 stays at -288.
            translationX = maxOf(dX, -buttonWidth * buttons.size)
            val itemView = viewHolder.itemView
            var right = itemView.right.toFloat()
            buttons.forEach { button ->
                val left = right - buttonWidth
                button.draw(c, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()), position)
                right = left
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }
}
