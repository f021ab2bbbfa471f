package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syvinor.shake.internal.ServiceLocator

/**
 * Icon tinted with the primary text color.
 */
internal class ShakePrimaryIconView : AppCompatImageView {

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
            // A single-color state list gives the same tint in every state.
            imageTintList = ColorStateList.valueOf(textColor)
        }
    }
}
