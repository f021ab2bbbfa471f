package us.brinonex.elsa.screens.home.program

import us.brinonex.elsa.utils.DialogUtils

/**
 * Forwards both confirm and dismiss unchanged to the wrapped callback, adding no behaviour of its
 * own.
 */
class ElsaChatActionCallback(private val callback: DialogUtils.ActionCallback) : DialogUtils.ActionCallback {
    override fun onConfirm() {
        callback.onConfirm()
    }

    override fun onDismiss() {
        callback.onDismiss()
    }
}
