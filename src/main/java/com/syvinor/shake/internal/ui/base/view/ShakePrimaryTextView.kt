package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Body text view using the primary text color and medium font.
 */
internal class ShakePrimaryTextView : MaterialTextView {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        applyTheme()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        applyTheme()
    }

    constructor(context: Context) : super(context, null) {
        applyTheme()
    }

    private fun applyTheme() {
        ServiceLocator.getThemeLoader()?.apply {
            setTextColor(textColor)
            // Links share the text color, so they are not set apart by color.
            setLinkTextColor(textColor)
            typeface = fontFamilyMedium
        }
    }
}
