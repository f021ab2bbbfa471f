package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

internal class TicketViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val contentView: TextView =
        itemView.findViewById<View>(R.id.shake_sdk_user_actions_content) as TextView
    private var iconView: ImageView =
        itemView.findViewById<View>(R.id.shake_sdk_user_actions_icon) as ImageView

    /**
     * Depends on component being set before bind; the lateinit property throws if it was never
     * assigned.
     */
    override fun bind() {
        ViewUtils.setOnItemClick(itemView) { component.onPressed() }
        contentView.text = component.message
        // component.code is used directly as a drawable resource id.
        iconView.setImageResource(component.code)
    }

    lateinit var component: OptionItem

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: OptionItem) {
        this.component = component
    }
}
