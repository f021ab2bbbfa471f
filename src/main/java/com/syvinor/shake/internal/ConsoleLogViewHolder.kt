/*
 * Binds a ConsoleLogComponent to a row that shows its message and runs its tap action.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

/**
 * An activity history row of a console log line; a tap opens its detail.
 */
internal class ConsoleLogViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_console_log_content)
    private lateinit var component: ConsoleLogComponent

    /**
     * Must be called before bind, since component is lateinit and bind reads it.
     */
    fun setComponent(component: ConsoleLogComponent) {
        this.component = component
    }

    /**
     * The click lambda reads component at tap time, so it follows the latest setComponent.
     */
    override fun bind() {
        ViewUtils.setClickHandler(itemView) { component.onPressed() }
        contentView.text = component.message
    }
}
