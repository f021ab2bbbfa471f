package us.brinonex.elsa.screens.home

import android.view.View

/**
 * Attached to a view so its clicks are taken and do nothing.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
