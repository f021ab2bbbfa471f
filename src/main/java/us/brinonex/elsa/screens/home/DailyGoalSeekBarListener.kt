package us.brinonex.elsa.screens.home

import android.widget.SeekBar

/**
 * Snaps the seek bar to 0, 50 or 100. For example, 30 becomes 50 and 80 becomes 100.
 */
class DailyGoalSeekBarListener() : SeekBar.OnSeekBarChangeListener {
    /**
     * Must be assigned before any progress change, or the lateinit access throws.
     */
    lateinit var coachSeekBar: SeekBar

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Setting the progress calls this listener again with the snapped value, which already maps to
     * itself, so the calls stop there.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (progress < 25) {
            this.coachSeekBar.progress = 0
        } else if (progress in 25..74) {
            this.coachSeekBar.progress = 50
        } else {
            this.coachSeekBar.progress = 100
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
