package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

/**
 * A sheet with a title, a message and one button that closes it.
 */
internal class DialogConfig(
    private val title: String?,
    private val message: String?,
    private val buttonText: String?,
    private val onButton: (() -> Unit)? = null,
) : BaseSheetContent() {

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_message, null)
        view.findViewById<TextView>(R.id.shake_sdk_dialog_title).text = title ?: ""
        view.findViewById<TextView>(R.id.shake_sdk_dialog_message).text = message ?: ""
        val button = view.findViewById<TextView>(R.id.shake_sdk_dialog_button)
        button.text = buttonText ?: ""
        button.setOnClickListener {
            onButton?.invoke()
            dismiss()
        }
        return view
    }
}
