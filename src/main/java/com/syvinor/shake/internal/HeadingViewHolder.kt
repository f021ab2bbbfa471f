package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class HeadingViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val headingView = itemView.findViewById<TextView>(R.id.shake_sdk_text_heading)
    /**
     * Assigned by the adapter before bind is called.
     */
    lateinit var component: HeadingComponent

    fun setHeadingComponent(component: HeadingComponent) {
        this.component = component
    }

    override fun bind() {
        // The resource string takes precedence; text is used only when textRes is null.
        headingView.text = component.textRes?.let {
            itemView.context.getString(it)
        } ?: component.text
    }
}
