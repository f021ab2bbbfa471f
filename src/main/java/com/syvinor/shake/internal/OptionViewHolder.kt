package com.syvinor.shake.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class OptionViewHolder(view: View) : BaseViewHolder(view) {

    private val background: View? = itemView.findViewById(R.id.shake_sdk_option_bg)

    private val textView: TextView? = itemView.findViewById(R.id.shake_sdk_option_text)

    init {
        // Clipping to the outline keeps pressed states inside the rounded corners.
        itemView.clipToOutline = true
        setClickListener(itemView) {
            component.onPressed()
        }

        background?.background = createBackgroundDrawable()
    }

    private fun createBackgroundDrawable(): Drawable {
        // A 2 dp stroke converted to pixels, truncated to a whole pixel.
        val strokeWidth = toPixels(itemView.context, 2.0F).toInt()
        return GradientDrawable().apply {
            setStroke(
                strokeWidth,
                themeLoader?.outlineColor ?: Color.TRANSPARENT
            )
            cornerRadius = themeLoader?.borderRadius ?: 0f
        }
    }

    /**
     * Must be set before a click or bind; otherwise the lateinit access throws.
     */
    lateinit var component: PressableItem

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: PressableItem) {
        this.component = component
    }

    override fun bind() {
        // component.id is used as a string resource ID.
        textView?.text = itemView.context.getText(component.id)
    }
}
