/*
 * Builds the content of a one-button message sheet on top of BaseSheetContent. createContentView
 * inflates the layout and fills in the icon, title, message and button. The two extensions at the
 * end split creating the sheet from putting it on screen.
 */
package com.syvinor.shake.internal

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syvinor.shake.R

/**
 * A sheet with an optional icon, a title, a message and one button that closes it. A second
 * action runs when the sheet is closed any other way.
 */
internal class DialogConfig(
    private val title: String?,
    private val message: String?,
    private val buttonText: String?,
    private val onButton: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    private val iconRes: Int = 0,
    override val cancelable: Boolean = true,
) : BaseSheetContent(onClose) {

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_message, null)
        val icon = view.findViewById<ImageView>(R.id.shake_sdk_dialog_icon)
        // An iconRes of 0 means no icon, and the icon view's visibility is then left as the layout
        // sets it.
        if (iconRes != 0) {
            icon.setImageResource(iconRes)
            icon.visibility = View.VISIBLE
        }
        // Null texts show as empty strings rather than "null".
        view.findViewById<TextView>(R.id.shake_sdk_dialog_title).text = title ?: ""
        view.findViewById<TextView>(R.id.shake_sdk_dialog_message).text = message ?: ""
        val button = view.findViewById<TextView>(R.id.shake_sdk_dialog_button)
        button.text = buttonText ?: ""
        // onButton runs before the sheet is dismissed.
        button.setOnClickListener {
            onButton?.invoke()
            dismiss()
        }
        return view
    }
}

/** The crash dialog's two steps: show builds it, display puts it up. */
internal fun DialogConfig.show(activity: Activity): BaseSheetContent = build(activity)

/**
 * Call this on the BaseSheetContent that show(activity) returned.
 */
internal fun BaseSheetContent.display() = show()
