/*
 * Stand-in for the kotlin-android-extensions (synthetic views) compiler plugin, which no longer
 * exists: the view of res/layout/activity_karaoke_result_screen.xml that KaraokeResultScreen reads
 * by its id, looked up on the activity as the plugin's generated property did.
 */
package kotlinx.android.synthetic.main.activity_karaoke_result_screen

import android.app.Activity

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners

val Activity.circular_progressbar: CircularProgressBarRoundedCorners
    get() = findViewById(R.id.circular_progressbar)
