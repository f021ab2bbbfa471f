package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.syvinor.shake.internal.ColorUtils
import com.syvinor.shake.internal.ServiceLocator

class ShakeSwitchView : SwitchCompat {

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
     * Thumb gets the full accent colour and the track the same colour passed through
     * ColorUtils.withAlpha, so both follow one theme value; with no theme loader the SwitchCompat
     * defaults stay.
     */
    private fun applyTheme() {
        ServiceLocator.getThemeLoader()?.let {
            val accentColor = it.accentColor
            val accentColorWithTransparentAlphaChannel = ColorUtils.withAlpha(accentColor)
            thumbTintList = ColorStateList.valueOf(accentColor)
            trackTintList = ColorStateList.valueOf(accentColorWithTransparentAlphaChannel)
        }
    }
}
