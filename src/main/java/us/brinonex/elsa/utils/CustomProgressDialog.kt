package us.brinonex.elsa.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import us.brinonex.elsa.R

/**
 * A progress dialog with a custom layout and a message.
 */
class CustomProgressDialog(activity: Activity) {
    interface OnCancelListener {
        fun onCancel()
    }

    private val dialog: Dialog
    private val messageView: TextView
    private var onCancelListener: OnCancelListener? = null

    init {
        // Create a custom dialog view for the progress dialog.
        val layoutInflater = LayoutInflater.from(activity)
        // The decor view is passed only so the root layout params resolve. attachToRoot is false,
        // so setContentView adds the view, not the activity window.
        val decorView = activity.window.decorView as ViewGroup
        val dialogView = layoutInflater.inflate(R.layout.custom_progress_layout, decorView, false)
        messageView = dialogView.findViewById<View>(R.id.message) as TextView

        // Create a dialog with the given view.
        dialog = Dialog(activity, R.style.ThemeCustomProgressDialog)
        // Starts non-cancelable, which matches the documented default of false for both setters.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(dialogView)
        dialog.window?.setGravity(Gravity.CENTER)
        // Makes the window background transparent so only the inflated layout is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Notifies the cancel listener, then cancels the dialog.
     */
    fun cancel() {
        // The listener runs before the dialog is cancelled. Only this method notifies it. A back
        // press or outside touch, once enabled, cancels the Dialog directly without calling it.
        if (this.onCancelListener != null) {
            this.onCancelListener!!.onCancel()
        }
        dialog.cancel()
    }

    /**
     * Dismisses the progress dialog.
     */
    fun dismiss() {
        // Unlike cancel(), this never notifies the cancel listener.
        dialog.dismiss()
    }

    fun hide() {
        dialog.hide()
    }

    /**
     * Returns true if the progress dialog is visible on screen.
     */
    val isShowing: Boolean
        get() = dialog.isShowing

    /**
     * Sets whether this progress dialog is cancelable or not. The default is false.
     */
    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    /**
     * Sets whether this progress dialog can be canceled when touched outside the window's bounds.
     * The default is false.
     */
    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    /**
     * Sets the progress dialog message shown to the user.
     */
    fun setMessage(message: String) {
        messageView.text = message
    }

    /**
     * Sets the interface that will be called when this progress dialog is
     * cancelled.
     */
    fun setOnCancelListener(listener: OnCancelListener) {
        onCancelListener = listener
    }

    /**
     * Shows the progress dialog on the screen.
     */
    fun show() {
        dialog.show()
    }
}
