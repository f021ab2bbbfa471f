package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class TextItemViewHolder(view: View) : BaseViewHolder(view) {

    private val textView: TextView = itemView.findViewById(R.id.shake_sdk_text_view)

    lateinit var component: TextComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: TextComponent) {
        this.component = component
    }

    override fun bind() {
        // Text wins over textResId. If neither is set, the view shows an empty string rather than
        // null.
        val text = component.text ?: component.textResId?.let {
            itemView.context.getText(it)
        } ?: ""

        textView.text = text
    }
}
