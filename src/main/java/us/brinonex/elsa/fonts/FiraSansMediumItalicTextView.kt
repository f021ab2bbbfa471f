package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that renders in Fira Sans Medium Italic; every constructor applies the typeface after
 * super() so all creation paths match.
 */
class FiraSansMediumItalicTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Skipped in the layout editor preview, where the provider's font loading is not run.
        if (!isInEditMode) {
            typeface = FontUtils.getFiraSansMediumItalicTypeFace(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

}
