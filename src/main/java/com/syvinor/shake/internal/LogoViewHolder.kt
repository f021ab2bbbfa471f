package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

internal class LogoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    lateinit var component: ButtonComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ButtonComponent) {
        this.component = component
    }

    override fun bind() {
        // A new click listener is set on every bind, so a recycled view runs only the current
        // component's action.
        ViewUtils.setClickListener(itemView) {
            component.onPressed.invoke()
        }

        val logo: ImageView = itemView.findViewById(R.id.shake_sdk_image_logo)
        val logoText: TextView = itemView.findViewById(R.id.shake_sdk_text_logo)

        logo.setImageResource(component.iconResId)
        logoText.text = itemView.context.getText(component.textResId)
    }
}
