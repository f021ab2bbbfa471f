package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// Text view that uses the bold SF UI Text typeface
class SFUITextBoldTextView : AppCompatTextView {

    /**
     * Every constructor applies the font after super, so inflated and code-built views look alike.
     */
    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Layout previews run in edit mode, where the view keeps its default typeface instead of
        // loading the bold font.
        if (isInEditMode) {
            return
        }
        this.typeface = FontHelper.getBoldTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTypeface(context)
    }
}
