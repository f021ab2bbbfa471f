package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Heading text using the primary text color and the bold font.
 */
internal class ShakeHeadingView : MaterialTextView {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        applyTheme()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        // Styling from XML is replaced by theme values on construction.
        applyTheme()
    }

    constructor(context: Context) : super(context, null) {
        applyTheme()
    }

    private fun applyTheme() {
        // Without a theme loader, XML styling stays in place.
        ServiceLocator.getThemeLoader()?.apply {
            setTextColor(textColor)
            typeface = fontFamilyBold
        }
    }
}
