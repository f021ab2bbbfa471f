package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.syvinor.shake.internal.ServiceLocator

/**
 * Button themed with accent background, theme corner radius and the bold font.
 */
internal class ShakeButtonView : MaterialButton {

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
            setBackgroundColor(accentColor)
            // The radius is truncated to whole pixels, so 8.7 becomes 8.
            cornerRadius = borderRadius.toInt()
            setTextColor(accentTextColor)
            // Set after the colors; this typeface overrides any XML font.
            typeface = fontFamilyBold
        }
    }
}
