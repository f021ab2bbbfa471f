/*
 * Every constructor calls applyTypeface after super, so the bold SF Pro Display face from
 * FontUtils is set whether the view is made in code or from a layout.
 */
package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that renders in SF Pro Display Bold.
 */
class SFPRODISPLAYTextBoldTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Skipped in the layout editor preview, where the view keeps its default typeface.
        if (!isInEditMode) {
            typeface = FontUtils.getSFPRODISPLAYTextBoldTypeFace(context)
        }
    }
}
