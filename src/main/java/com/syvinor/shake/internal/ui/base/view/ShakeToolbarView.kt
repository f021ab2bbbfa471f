package com.syvinor.shake.internal.ui.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.internal.ServiceLocator

class ShakeToolbarView : MaterialToolbar {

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
     * Menu items exist only after inflation, so the theme is applied again here; icons added any
     * other way keep their own tint.
     */
    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        applyTheme()
    }

    private fun applyTheme() {
        ServiceLocator.getThemeLoader()?.let {
            val textColor = it.textColor

            // navigation icon
            setNavigationIconTint(textColor)

            // overflow icon
            overflowIcon?.apply {
                setTintList(ColorStateList.valueOf(textColor))
            }

            // menu icons
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                item.icon?.setTint(textColor)
            }
        }
    }
}
