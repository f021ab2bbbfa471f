package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that renders in Roboto Bold; all three constructors apply the typeface once super()
 * has finished.
 */
class RobotoBoldTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Skipped in the layout editor preview, where the provider's font loading is not run.
        if (!isInEditMode) {
            typeface = FontUtils.getRobotoBoldTypeFace(context)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        applyTypeface(context)
    }

}
