/*
 * Shows an ActionItem's title and sets a tap through ViewUtils.setClickHandler, so a double tap
 * runs onPressed once. setComponent must run before bind, or the lateinit read throws.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

/**
 * An activity history row of a screen the user saw; a tap opens its detail.
 */
internal class UserViewViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val contentView: TextView = itemView.findViewById(R.id.shake_sdk_user_view_content)
    private lateinit var component: ActionItem

    fun setComponent(component: ActionItem) {
        this.component = component
    }

    override fun bind() {
        ViewUtils.setClickHandler(itemView) { component.onPressed() }
        contentView.text = component.title
    }
}
