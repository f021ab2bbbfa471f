package us.brinonex.elsa.screens.onboarding.v2

import android.widget.SeekBar

/**
 * Forwards only user-driven seek changes to the fragment; fragment must be assigned before any
 * change arrives.
 */
class WhenGoodTimeSeekBarListener : SeekBar.OnSeekBarChangeListener {
    internal lateinit var fragment: WhenGoodTimeFragment

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes are ignored, so setting progress in code does not change
        // the chosen time.
        if (fromUser) {
            fragment.setTimeFromProgress(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
