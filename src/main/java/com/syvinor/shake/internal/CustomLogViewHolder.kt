package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class CustomLogViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_content)
    private val warningView: TextView = itemView.findViewById(R.id.shake_sdk_custom_log_warning)

    /**
     * Must be assigned before bind(), or accessing it throws UninitializedPropertyAccessException.
     */
    lateinit var component: CustomLogComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: CustomLogComponent) {
        this.component = component
    }

    override fun bind() {
        ViewUtils.setClickHandler(itemView) {
            component.action?.execute()
        }

        contentView.text = component.content
        warningView.text = component.warning
    }

}
