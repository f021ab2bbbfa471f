/*
 * Shows an account dialog whose message names the configured username when one is set. configure
 * must run before show to change the defaults, which are cancelable, closed by an outside touch
 * and with no username. The continue button checks the session when pressed. It opens sign-in with
 * the lesson, module, location and trial details as extras, or lets LoginHelper sign in the
 * profile.
 */
package hh

import android.content.Intent
import androidx.appcompat.app.AlertDialog

import ii.SessionHelper
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.login.LoginHelper
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity
import us.brinonex.elsa.user.UserProfile

/**
 * Tells a user who already has an account on this device which one it is. Continuing takes a
 * signed-in user on into the app, and one who signed out to the sign-in screen.
 */
class AccountDialogHelper(private val screen: ScreenBase) {
    private var cancelable = true
    private var canceledOnTouchOutside = true
    private var username: String? = null

    fun configure(cancelable: Boolean, canceledOnTouchOutside: Boolean, username: String?) {
        this.cancelable = cancelable
        this.canceledOnTouchOutside = canceledOnTouchOutside
        this.username = username
    }

    fun show(userProfile: UserProfile?, upgradeToPro: Boolean, lessonId: String?, moduleId: String?,
             location: String?, startedFreeTrial: Boolean) {
        // A closed activity gets no dialog, and nothing runs.
        if (screen.isActivityClosed()) {
            return
        }
        // A null or empty username gives the generic sign-in message instead of the named one.
        val message = if (username.isNullOrEmpty()) screen.getString(R.string.account_dialog_sign_in_message)
            else screen.getString(R.string.account_dialog_continue_as, username)
        val dialog = AlertDialog.Builder(screen)
            .setTitle(R.string.account_dialog_title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.account_dialog_continue) { _, _ ->
                if (SessionHelper.isSignedOut() || userProfile == null) {
                    // Reached for a signed-out user or a null profile; the check runs at click
                    // time, not when the dialog opened.
                    val intent = Intent(screen, SignInSignUpScreenActivity::class.java)
                    // A null lessonId, moduleId or location is put as a null extra.
                    intent.putExtra("sign.in.screen.key", true)
                    intent.putExtra("upgrade.to.pro", upgradeToPro)
                    intent.putExtra("lesson.id.key", lessonId)
                    intent.putExtra("module.id.key", moduleId)
                    intent.putExtra("location", location)
                    intent.putExtra("started.free.trial", startedFreeTrial)
                    screen.startActivity(intent)
                } else {
                    LoginHelper(screen).login(userProfile, upgradeToPro)
                }
            }
            .create()
        // Set on the created dialog, because this setting belongs to the dialog rather than the
        // builder.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.show()
    }
}
