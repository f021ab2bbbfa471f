package us.brinonex.elsa.screens.home.custom.list.utils

import android.app.Activity
import android.app.Dialog
import android.view.View

import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.sound.SoundPlayer

/**
 * Closing cancels the dialog and then stops any playing sound.
 */
class DialogCancelClickListener(val dialog: Dialog, activity: Activity,
                                val phrase: CLPhrase?,
                                val player: SoundPlayer?) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.cancel()
        player?.onStop()
    }

}
