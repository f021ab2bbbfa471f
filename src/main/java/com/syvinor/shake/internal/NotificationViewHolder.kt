package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class NotificationViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Must be assigned before bind is called or it throws UninitializedPropertyAccessException.
     */
    lateinit var component: ItemComponent
    private val content :TextView = itemView.findViewById(R.id.shake_sdk_notification_content)

    override fun bind() {
        ViewUtils.setClickHandler(itemView) { component.onPressed() }
        content.setText(component.title)
    }

}
