package com.syvinor.shake.internal

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class NetworkTrafficViewHolder(itemView: View, private val context: Context) :
    BaseViewHolder(itemView) {

    private val contentView: TextView
    private val statusCodeView: TextView

    lateinit var component: StatusActionItem

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: StatusActionItem) {
        this.component = component
    }

    init {
        // Setup views
        contentView = itemView.findViewById(R.id.shake_sdk_network_traffic_content)
        statusCodeView = itemView.findViewById(R.id.shake_sdk_network_traffic_status_code)
    }

    override fun bind() {
        // Setup click listener
        ViewUtils.setClickHandler(itemView) { component.itemClickAction?.invoke() }

        contentView.text = component.title
        statusCodeView.text = component.statusCode

        // sortOrder is used as a color resource id here; getColor throws if it is not one.
        contentView.setTextColor(context.getColor(component.sortOrder))
        statusCodeView.setTextColor(context.getColor(component.sortOrder))
        // weight is used as the text size in sp.
        statusCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, component.weight)
    }
}
