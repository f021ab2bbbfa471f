package us.brinonex.elsa.screens.home.custom.list.utils

import android.app.Activity
import android.view.View

import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.sound.SoundPlayer

/**
 * The activity argument is accepted but not kept.
 */
class PhraseSoundClickListener(activity: Activity,
                               val phrase: CLPhrase?,
                               val player: SoundPlayer?) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Null player or URL means the click does nothing audible.
        player?.playSound(phrase?.audioUrl, null)
    }

}
