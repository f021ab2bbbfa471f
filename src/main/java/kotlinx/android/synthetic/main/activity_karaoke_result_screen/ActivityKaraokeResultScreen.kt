package kotlinx.android.synthetic.main.activity_karaoke_result_screen

import android.app.Activity

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners

/**
 * The views of layout activity_karaoke_result_screen that its screen reads by id, in the place of
 * the view properties the old Kotlin Android Extensions plugin generated.
 */
val Activity.circular_progressbar: CircularProgressBarRoundedCorners
    get() = findViewById(R.id.circular_progressbar)
