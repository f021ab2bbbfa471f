package us.brinonex.elsa.screens.helper

import android.app.Dialog
import android.view.View

/**
 * Closes the given dialog on any click, whichever view it is attached to.
 */
class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
