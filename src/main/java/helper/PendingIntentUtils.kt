/*
 * Chooses the flags for share chooser pending intents according to the API level.
 */
package helper

import android.app.PendingIntent
import android.os.Build

/**
 * Flags for the pending intents handed to the share chooser, which fills in the chosen app.
 */
object PendingIntentUtils {

    object Flags {
        fun flags(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a pending intent must state whether it is mutable; marking it
                // mutable lets the chooser add the picked app.
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }
    }
}
