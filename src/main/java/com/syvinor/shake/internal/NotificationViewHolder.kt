package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class NotificationViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Must be assigned before bind is called or it throws UninitializedPropertyAccessException.
     */
    lateinit var component: ItemComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ItemComponent) {
        this.component = component
    }
    private val content :TextView = itemView.findViewById(R.id.shake_sdk_notification_content)

    override fun bind() {
        // Click action kind 4 receives this holder on every tap of the row.
        setOnClick(itemView, actions.HolderClickAction(this, 4))
        content.setText(component.title)
    }

}
