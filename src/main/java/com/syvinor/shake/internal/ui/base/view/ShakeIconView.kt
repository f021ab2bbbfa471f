package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syvinor.shake.internal.ColorUtils
import com.syvinor.shake.internal.ServiceLocator

/**
 * Icon tinted with an adjusted form of the secondary text color.
 */
internal class ShakeIconView : AppCompatImageView {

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
            // The tint comes from ColorUtils.adjustColor rather than the raw color, unlike
            // ShakeSecondaryIconView.
            imageTintList =
                ColorStateList.valueOf(ColorUtils.adjustColor(secondaryTextColor))
        }
    }
}
