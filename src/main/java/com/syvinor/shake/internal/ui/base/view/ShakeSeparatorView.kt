package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.syvinor.shake.internal.ColorUtils
import com.syvinor.shake.internal.ServiceLocator

class ShakeSeparatorView : View  {

    constructor(context: Context) : super(context) {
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
            // The separator reuses the secondary text colour through ColorUtils.withAlpha, so it
            // follows the text palette rather than a colour of its own.
            val secondaryColorWithTransparentAlphaChannel = ColorUtils.withAlpha(it.secondaryTextColor)
            setBackgroundColor(secondaryColorWithTransparentAlphaChannel)
        }
    }
}
