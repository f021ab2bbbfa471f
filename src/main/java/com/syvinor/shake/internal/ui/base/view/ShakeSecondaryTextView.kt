package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Text view that takes its text and link colour and its medium typeface from the loaded theme;
 * with no theme loader the XML or default styling stays.
 */
class ShakeSecondaryTextView : MaterialTextView {

    constructor(context: Context) : super(context, null) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyTheme()
    }

    /**
     * Runs only once, at construction, so later theme changes are not picked up.
     */
    private fun applyTheme() {
        ServiceLocator.getThemeLoader()?.let {
            setTextColor(it.secondaryTextColor)
            setLinkTextColor(it.secondaryTextColor)
            typeface = it.fontFamilyMedium
        }
    }
}
