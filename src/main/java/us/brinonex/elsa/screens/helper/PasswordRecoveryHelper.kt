package us.brinonex.elsa.screens.helper

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import retrofit2.Call
import retrofit2.Response
import us.brinonex.elsa.R
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.receive.PasswordRecoverResult
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FormValidator
import us.brinonex.elsa.utils.NetworkUtils

class PasswordRecoveryHelper(val activity: ScreenBase, val isFTUEV4: Boolean) {

    private val progressDialog: CustomProgressDialog = AlertUtils.getCustomProgressDialog(activity,
            activity.getString(R.string.please_wait))
    private var isEmailSendClicked = false

    fun showPasswordRecoveryBox(passwordTextView: TextView) {
        val dialog: Dialog

        val inflater = LayoutInflater.from(activity)
        val view: View
        // The two variants use different layouts, themes and button types; only the full-screen
        // one has a back button, the other relies on tapping outside to close.
        if (isFTUEV4) {
            dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            // The parent is passed for layout parameters only; attachToRoot is false, so the view
            // is not added to the password field's container.
            val parent = passwordTextView.parent as ViewGroup
            view = inflater.inflate(R.layout.password_recovery_popup_v3, parent, false)
            val sendButton = view.findViewById<TextView>(R.id.send_button)
            val dismissButton = view.findViewById<LinearLayout>(R.id.back_button)
            val emailInputText = view.findViewById<EditText>(R.id.email_input_text)

            dismissButton.setOnClickListener(DismissClickListener(dialog))
            sendButton.setOnClickListener {
                sendPasswordRecovery(emailInputText, dialog)
            }
        } else {
            dialog = Dialog(activity, R.style.Password_Dialog_No_Border)
            val parent = passwordTextView.parent as ViewGroup
            view = inflater.inflate(R.layout.password_recovery_popup, parent, false)
            val sendButton = view.findViewById<Button>(R.id.send_button)
            val emailInputText = view.findViewById<EditText>(R.id.email_input_text)
            sendButton.setOnClickListener {
                sendPasswordRecovery(emailInputText, dialog)
            }
        }

        dialog.apply {
            // Must come before setContentView, because window features cannot be requested after
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            setCanceledOnTouchOutside(true)
        }.show()
    }

    private fun sendPasswordRecovery(emailInputText: EditText, dialog: Dialog) {
        // Blocks repeat taps while a request is in flight; the flag is cleared in both callbacks.
        if (isEmailSendClicked) return

        val email = emailInputText.text.toString()
        if (!FormValidator.isValidEmail(email)) {
            AlertUtils.showShortToast(activity.getString(R.string.enter_valid_email))
            return
        }

        // Nothing is sent and the flag stays clear when the network is unavailable, so the user
        // can retry.
        if (!NetworkUtils.isNetworkAvailable(true)) return

        isEmailSendClicked = true
        progressDialog.show()
        UserServerClientConfig.getUserServerInterface().recoverPassword(email).enqueue(
                object : CustomCallback<PasswordRecoverResult>() {
                    override fun response(call: Call<PasswordRecoverResult>, response: Response<PasswordRecoverResult>) {
                        if (response.isSuccessful) {
                            AlertUtils.showOkDialog(activity,
                                    activity.getString(R.string.password_recovery_title),
                                    activity.getString(R.string.email_sent_alert), null)
                            dialog.dismiss()
                        } else {
                            // A 404 means no account exists for this email and gets its own
                            // message; other codes use the generic server error.
                            if (response.code() == 404) {
                                AlertUtils.showToast(activity.getString(R.string.no_registered_account_found))
                            } else {
                                RetrofitUtils.showUserServerError(response.code(), false)
                            }
                            // The input is cleared after a failed request, but the dialog stays
                            // open for another try.
                            emailInputText.setText("")
                        }

                        // Reset on every response so the user can send again, including after an
                        // error.
                        isEmailSendClicked = false
                        progressDialog.dismiss()
                    }

                    override fun failure(call: Call<PasswordRecoverResult>, t: Throwable) {
                        isEmailSendClicked = false
                        emailInputText.setText("")
                        RetrofitUtils.showFailureToast(t)
                        // Checked here, unlike in response, to avoid dismissing a dialog that is
                        // no longer showing.
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                    }
                })
    }
}
