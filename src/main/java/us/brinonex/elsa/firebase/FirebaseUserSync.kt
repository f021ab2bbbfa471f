/*
 * Each sync builds a new FirebaseTracker with the stored context, which may be null, and calls its
 * sync.
 */
package us.brinonex.elsa.firebase

import android.content.Context
import us.brinonex.elsa.analytics.firebase.FirebaseTracker

/**
 * Sets the signed-in user's id on Firebase Analytics after a sign-in or sign-up.
 */
class FirebaseUserSync(private val context: Context?) {

    fun sync() {
        FirebaseTracker(context).sync()
    }
}
