package com.syvinor.shake.internal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syvinor.shake.R
import com.syvinor.shake.internal.ViewUtils

class ShakeLogoView : FrameLayout {

    constructor(context: Context) : super(context) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setupView(context)
    }

    /**
     * Inflates the logo layout into this frame, makes the whole root open the logo link, and sets
     * the label from a string resource.
     */
    private fun setupView(context: Context) {
        val view = inflate(context, R.layout.shake_sdk_component_logo, this)

        val viewRoot = view.findViewById<View>(R.id.shake_sdk_view_root)
        ViewUtils.setClickListener(viewRoot, LogoLinkClickListener(context))

        val textView = view.findViewById<TextView>(R.id.shake_sdk_text_logo)
        // getText keeps any styling in the resource, which getString would drop.
        textView.text = textView.context.getText(R.string.shake_sdk_logo_text)
    }
}
