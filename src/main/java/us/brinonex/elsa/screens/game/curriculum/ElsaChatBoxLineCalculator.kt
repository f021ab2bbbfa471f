package us.brinonex.elsa.screens.game.curriculum

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.widget.TextViewWithImages

/**
 * Measures how many lines the chat text wraps to by copying text settings onto a hidden duplicate
 * layout, then reports the count once through the callback.
 */
class ElsaChatBoxLineCalculator(val activity: ScreenBase?, val view: View?, dummyView: View?,
                                val textSize: Float, callback: LineCountCallBack?) {
    private var chatMessage: TextViewWithImages? = null
    private var playHint: ImageView? = null
    private var progressLayout: RelativeLayout? = null

    // Duplicate views used for calculating the number of lines in the text view
    private var chatMessageDummy: TextViewWithImages? = null
    private var playHintDummy: ImageView? = null
    private var progressLayoutDummy: RelativeLayout? = null
    private var chatBoxLayoutDummy: RelativeLayout? = null

    /**
     * Stays -1 when the count cannot be measured, so callers must treat -1 as unknown.
     */
    private var lineCount = -1

    init {
        try {
            chatMessage = view?.findViewById(R.id.chat_message_part1)
            playHint = view?.findViewById(R.id.play_hint)
            progressLayout = view?.findViewById(R.id.circular_progress_layout)
            val chatBoxLayout: RelativeLayout? = view?.findViewById(R.id.rl_chat_box)

            chatMessageDummy = dummyView?.findViewById(R.id.chat_message_part1_dummy)
            playHintDummy = dummyView?.findViewById(R.id.play_hint_dummy)
            progressLayoutDummy = dummyView?.findViewById(R.id.circular_progress_layout_dummy)
            chatBoxLayoutDummy = dummyView?.findViewById(R.id.rl_chat_box_dummy)

            // Values of Dummy component = Values of Real Component
            chatMessageDummy?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            chatMessageDummy?.typeface = chatMessage?.typeface
            chatMessageDummy?.text = chatMessage?.text
            // Hidden siblings change the width left for the text, so their visibility is mirrored;
            // a missing real view counts as GONE.
            playHintDummy?.visibility = playHint?.visibility ?: View.GONE
            progressLayoutDummy?.visibility = progressLayout?.visibility ?: View.GONE
            chatBoxLayoutDummy?.background = chatBoxLayoutDummy?.background ?: null

            if (chatMessageDummy != null) {
                // Calculate Number of lines
                chatMessageDummy?.post {
                    lineCount = chatMessageDummy?.lineCount ?: -1
                    callback?.onFinish(lineCount)
                }
            } else {
                // Every path, including exceptions, calls onFinish exactly once, so callers never
                // wait forever.
                callback?.onFinish(lineCount)
            }
        } catch (ex: Exception) {
            callback?.onFinish(lineCount)
        }
    }

    open interface LineCountCallBack {
        fun onFinish(lineCount: Int)
    }
}
