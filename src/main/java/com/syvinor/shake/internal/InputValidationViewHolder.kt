package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class InputValidationViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private var errorView = itemView.findViewById<TextView>(R.id.shake_sdk_input_error)
    /**
     * Must be assigned before bind, or lateinit throws.
     */
    lateinit var component: ValidationComponent

    init {
        // The error color is fixed once per holder, not per bind.
        errorView.setTextColor(itemView.context.getColor(R.color.shake_sdk_error_color))
    }

    override fun bind() {
        // With no message resource the previous text stays, since recycled holders are not
        // cleared.
        component.messageRes?.let { errorView.setText(it) }
        if (component.isVisible) {
            errorView.visibility = View.VISIBLE
        } else {
            errorView.visibility = View.GONE
        }
    }
}
