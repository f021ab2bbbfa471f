package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Card using the primary background color of the theme.
 */
internal class ShakePrimaryCardView : MaterialCardView {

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
        // If the loader is null, let is skipped and the card keeps its XML background.
        ServiceLocator.getThemeLoader()?.backgroundColor?.let {
            setCardBackgroundColor(
                it
            )
        }
    }
}
