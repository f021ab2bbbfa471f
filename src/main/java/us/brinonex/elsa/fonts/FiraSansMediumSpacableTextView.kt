package us.brinonex.elsa.fonts

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ScaleXSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * Medium-weight text view that widens letter gaps by putting a scaled non-breaking space between
 * characters.
 */
class FiraSansMediumSpacableTextView : AppCompatTextView {

    /**
     * Holds the caller's raw text, not the spaced copy shown on screen, so spacing can be rebuilt
     * when it changes.
     */
    private var text: CharSequence? = null
        set
    /**
     * Gap scale is (spacing + 1) / 10; the default 0 gives 0.1 and 9 gives 1.0, a normal-width
     * space.
     */
    private var spacing: Float = 0.toFloat()
    private var colorSpan: ForegroundColorSpan? = null

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    fun getSpacing(): Float {
        return spacing
    }

    /**
     * Rebuilds the displayed text at once with the new gap width.
     */
    fun setSpacing(spacing: Float) {
        this.spacing = spacing
        applySpacing()
    }

    /**
     * Builds the shown text from the stored raw text: for "abc" the result is "a b c" with
     * non-breaking spaces at indices 1 and 3.
     */
    private fun applySpacing() {

        if (this.text == null) return

        val builder = StringBuilder()
        val length = text!!.length

        for (i in 0..length - 1) {
            builder.append(text!![i])
            if (i + 1 < text!!.length) {
                // Separate characters with a non-breaking space, except after the last one
                builder.append("\u00A0")
            }
        }

        val finalText = SpannableString(builder.toString())
        // Only a string of two or more characters has gaps to scale.
        if (builder.toString().length > 1) {
            run {
                var i = 1
                val len = builder.toString().length
                // Odd indices are always the inserted spaces, so stepping by two scales only the
                // gaps and leaves the letters alone.
                while (i < len) {
                    finalText.setSpan(ScaleXSpan((this.spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    i += 2
                }
            }
        }

        // The color covers the whole spaced string, gaps included.
        if (colorSpan != null) {
            finalText.setSpan(colorSpan, 0, finalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Calls super directly; going through the overridden setText would replace the stored raw
        // text with the spaced one.
        super.setText(finalText, TextView.BufferType.SPANNABLE)
    }

    private fun applyTypeface(context: Context) {
        if (!isInEditMode) {
            typeface = FontUtils.getFiraSansMediumTypeFace(context)
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Takes effect only on the next setText or setSpacing, since it does not rebuild the text
     * itself.
     */
    fun setColorSpan(colorSpan: ForegroundColorSpan) {
        this.colorSpan = colorSpan
    }

    /**
     * Keeps the unspaced text and redraws it with the current spacing and color; the requested
     * buffer type is ignored in favor of SPANNABLE.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        this.text = text
        applySpacing()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

}
