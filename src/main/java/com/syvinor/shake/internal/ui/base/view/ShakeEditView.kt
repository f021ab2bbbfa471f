package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.syvinor.shake.internal.ServiceLocator

/**
 * Edit field with primary text color, secondary hint color and the medium font.
 */
internal class ShakeEditView : AppCompatEditText {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        applyTheme()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        // The theme is applied after the superclass reads XML attributes, so theme values win.
        applyTheme()
    }

    constructor(context: Context) : super(context, null) {
        applyTheme()
    }

    private fun applyTheme() {
        // No change is made when the theme loader is unavailable.
        ServiceLocator.getThemeLoader()?.apply {
            setTextColor(textColor)
            setHintTextColor(secondaryTextColor)
            typeface = fontFamilyMedium
        }
    }
}
