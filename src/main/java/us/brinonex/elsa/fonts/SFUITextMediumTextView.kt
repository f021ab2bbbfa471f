package us.brinonex.elsa.fonts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// Text view that uses the medium SF UI Text typeface
class SFUITextMediumTextView : AppCompatTextView {

    /**
     * Each constructor sets the font only after super has finished building the view.
     */
    constructor(context: Context) : super(context) {
        applyTypeface(context)
    }

    private fun applyTypeface(context: Context) {
        // Edit mode skips loading the medium font, leaving layout previews on the default
        // typeface.
        if (isInEditMode) {
            return
        }
        this.typeface = FontHelper.getMediumTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyTypeface(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTypeface(context)
    }
}
