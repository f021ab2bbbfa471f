package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Text view themed with the accent text color and the medium font.
 */
internal class ShakeAccentTextView : MaterialTextView {

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        // Every constructor applies the theme, so XML attributes are overridden by the theme.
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
        // With no theme loader available, the view keeps its XML or default styling.
        ServiceLocator.getThemeLoader()?.apply {
            setTextColor(accentTextColor)
            setLinkTextColor(accentTextColor)
            typeface = fontFamilyMedium
        }
    }
}
