package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that renders in Fira Sans Bold; every constructor applies the typeface after super()
 * so XML-inflated and code-built instances look the same.
 */
class FiraSansBoldTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // The layout editor preview skips the custom typeface, so no font loading runs in edit
        // mode.
        if (!isInEditMode) {
            typeface = FontUtils.getFiraSansBoldTypeFace(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

}
