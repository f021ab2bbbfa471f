package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit text that renders in Fira Sans Regular; all three constructors apply the typeface after
 * super() so every creation path matches.
 */
class FiraSansRegularEditText : AppCompatEditText {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Skipped in the layout editor preview, where the provider's font loading is not run.
        if (!isInEditMode) {
            typeface = FontUtils.getFiraSansRegularTypeFace(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

}
