package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class SystemEventViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_system_event_content)

    /**
     * Must be assigned before bind(), or accessing it throws UninitializedPropertyAccessException.
     */
    lateinit var component: ActionTextComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ActionTextComponent) {
        this.component = component
    }

    override fun bind() {
        // The handler reads component when clicked, so it uses whatever component is assigned at
        // that moment.
        ViewUtils.setClickHandler(itemView) {
            component.onPressed()
        }

        contentView.text = component.title
    }

}
