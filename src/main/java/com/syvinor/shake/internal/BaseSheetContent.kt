package com.syvinor.shake.internal

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R

internal abstract class BaseSheetContent(
    private var onDismiss: (() -> Unit)? = null
) {

    private var dialog: BottomSheetDialog? = null

    protected open val cancelable: Boolean = true

    abstract fun createContentView(inflater: LayoutInflater): View

    fun build(context: Context?): BaseSheetContent {
        if (dialog == null && context != null) {
            val contextWrapper =
                ContextThemeWrapper(context, R.style.shake_sdk_AppTheme)
            val inflater = LayoutInflater.from(contextWrapper)
            val rootView =
                inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog, null) as MaterialCardView
            val parent = rootView as ViewGroup
            parent.addView(createContentView(inflater))

            dialog = BottomSheetDialog(contextWrapper, R.style.shake_sdk_BottomSheetDialog).apply {
                setContentView(parent)
                setCancelable(cancelable)
                setOnDismissListener { onDismiss?.invoke() }
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return this
    }

    fun show() {
        dialog?.show()
    }

    fun dismiss() {
        dialog?.run {
            onDismiss = null
            dismiss()
        }
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    fun hide() {
        dialog?.dismiss()
    }

}
