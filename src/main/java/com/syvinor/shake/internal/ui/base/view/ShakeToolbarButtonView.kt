package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.syvinor.shake.internal.ServiceLocator

/**
 * Toolbar button whose image tint follows the theme's primary text colour, the same colour as the
 * toolbar icons.
 */
class ShakeToolbarButtonView : AppCompatImageButton {

    constructor(context: Context) : super(context, null) {
        applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
       applyTheme()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyTheme()
    }

    private fun applyTheme() {
        ServiceLocator.getThemeLoader()?.let {
            // valueOf gives one colour for every state, so pressed or disabled states get no
            // separate tint.
            imageTintList = ColorStateList.valueOf(it.textColor)
        }
    }
}
