package us.brinonex.elsa.screens.iap

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.android.material.textfield.TextInputLayout
import java.util.HashMap
import java.util.regex.Pattern
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker

class CodHelper(activity: UnlockElsaProScreen?, analyticsTracker: AnalyticsTracker?) {

    private var screen: UnlockElsaProScreen? = null
    private var analyticsTracker: AnalyticsTracker? = null

    private var codOptionLayout: RelativeLayout? = null
    private var codFinishedLayout: RelativeLayout? = null

    private var submitButton: Button? = null
    private var fullNameLayout: TextInputLayout? = null
    private var fullNameEdit: EditText? = null
    private var phoneLayout: TextInputLayout? = null
    private var phoneEdit: EditText? = null
    private var emailLayout: TextInputLayout? = null
    private var emailEdit: EditText? = null
    private var addressEdit: EditText? = null
    private var backArrow: RelativeLayout? = null
    private var codFormLayout: LinearLayout? = null
    private var successLayout: LinearLayout? = null
    private var spinner: ProgressBar? = null
    private var packageItem: String? = ""

    init {
        screen = activity
        this.analyticsTracker = analyticsTracker
        codOptionLayout = screen?.findViewById(R.id.cod_option_layout)
        // The overlay starts hidden until showCodScreen is called.
        codOptionLayout?.visibility = View.GONE
    }

    private fun hideKeyboard() {
        val view: View? = screen?.currentFocus
        // Nothing is hidden when no view has focus, since the keyboard is hidden through the
        // focused view's window token.
        if (view != null) {
            (screen?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager?)?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun sendCodRequest() {
        // Empty fields are left out of the event params instead of being sent as empty values.
        val params = HashMap<String, String>()
        if (fullNameEdit?.text.toString().length != 0) {
            params["Name"] = fullNameEdit?.text.toString()
        }

        if (phoneEdit?.text.toString().length != 0) {
            params["Phone"] = phoneEdit?.text.toString()
        }

        if (emailEdit?.text.toString().length != 0) {
            params["Email"] = emailEdit?.text.toString()
        }

        if (addressEdit?.text.toString().length != 0) {
            params["Address"] = addressEdit?.text.toString()
        }

        // The package is recorded only when one was passed to showCodScreen.
        if (packageItem?.isNotEmpty() == true) {
            params["Package"] = packageItem ?: ""
        }

        analyticsTracker?.recordEventWithParams(AnalyticsEvent.COD_REQUEST_SUBMIT, params)
    }

    private fun showSuccessState() {
        submitButton?.visibility = View.GONE
        codFinishedLayout?.visibility = View.VISIBLE
        codFormLayout?.visibility = View.INVISIBLE

        if (successLayout == null) {
            successLayout = screen?.findViewById(R.id.success_layout)
        }
        successLayout?.visibility = View.INVISIBLE

        if (spinner == null) {
            spinner = screen?.findViewById(R.id.spinner)
        }
        spinner?.visibility = View.VISIBLE

        backArrow?.visibility = View.GONE
        val handler = Handler()
        // The success view lags the submit by 1700 ms: a spinner shows first, then the Done button
        // and success layout appear.
        handler.postDelayed({
            screen?.runOnUiThread(
                    {

                        // The activity may close during the delay, so the views are left alone
                        // once it reports closed.
                        if (screen != null && screen?.isActivityClosed() == true) {
                            return@runOnUiThread
                        }

                        spinner?.visibility = View.INVISIBLE
                        submitButton?.visibility = View.VISIBLE
                        submitButton?.text = screen?.getString(R.string.done)
                        // Done also closes the payment option screen, unlike the back arrow, which
                        // passes false.
                        submitButton?.setOnClickListener {
                            closeCodScreen(true)
                        }
                        successLayout?.visibility = View.VISIBLE
                    }
            )
        }, 1700)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showCodScreen(packageItem: String?) {
        this.packageItem = packageItem
        codOptionLayout?.visibility = View.VISIBLE
        // Touches are consumed here so they don't reach the payment views beneath the overlay.
        codOptionLayout?.setOnTouchListener(ConsumeTouchListener)

        backArrow = screen?.findViewById(R.id.back_arrow)
        backArrow?.visibility = View.VISIBLE

        // The lookup is cached after the first opening.
        if (codFormLayout == null) {
            codFormLayout = screen?.findViewById(R.id.cod_form_layout)
        }

        codFormLayout?.visibility = View.VISIBLE

        if (codFinishedLayout == null) {
            codFinishedLayout = screen?.findViewById(R.id.cod_finished_layout)
        }

        codFinishedLayout?.visibility = View.INVISIBLE

        fullNameEdit = screen?.findViewById(R.id.full_name_edit)
        // The fields are cleared each time the form opens, so earlier input never carries over.
        fullNameEdit?.text?.clear()
        fullNameLayout = screen?.findViewById(R.id.full_name_edit_layout)
        fullNameLayout?.setErrorTextAppearance(R.style.error_text_style)

        // The keyboard's next action moves through name, phone, email and then address.
        fullNameEdit?.nextFocusDownId = R.id.phone_edit

        // The check runs when focus leaves the field. It passes false so focus is not pulled back
        // while the user moves on.
        fullNameEdit?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateName(false)
            }
        }

        phoneEdit = screen?.findViewById(R.id.phone_edit)
        phoneEdit?.text?.clear()
        phoneLayout = screen?.findViewById(R.id.phone_edit_layout)
        phoneLayout?.setErrorTextAppearance(R.style.error_text_style)
        phoneEdit?.nextFocusDownId = R.id.email_edit
        phoneEdit?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validatePhone(false)
            }
        }


        emailEdit = screen?.findViewById(R.id.email_edit)
        emailEdit?.text?.clear()
        emailLayout = screen?.findViewById(R.id.email_edit_layout)
        emailLayout?.setErrorTextAppearance(R.style.error_text_style)
        emailEdit?.nextFocusDownId = R.id.address_edit
        emailEdit?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateEmail(false)
            }
        }

        addressEdit = screen?.findViewById(R.id.address_edit)
        screen?.findViewById<TextInputLayout>(R.id.address_edit_layout)
        addressEdit?.text?.clear()

        submitButton = screen?.findViewById(R.id.btn_submit)
        submitButton?.text = screen?.getString(R.string.submit)

        backArrow?.setOnClickListener {
            closeCodScreen(false)
        }

        submitButton?.setOnClickListener {
            submitForm()
        }
    }

    private fun validateName(requestFocus: Boolean): Boolean {
        var valid = false
        // An empty name and a too-short one get different messages. "ab" fails the 3-character
        // minimum and "abc" passes.
        if ((fullNameEdit?.text.toString().length) == 0) {
            fullNameLayout?.error = screen?.getString(R.string.enter_your_name)
            if (requestFocus) fullNameEdit?.requestFocus()
        } else if ((fullNameEdit?.text.toString().length ?: 0) < 3) {
            fullNameLayout?.error = screen?.getString(R.string.username_must_3_chars)
            if (requestFocus) fullNameEdit?.requestFocus()
        } else {
            valid = true
            fullNameLayout?.isErrorEnabled = false
        }

        return valid
    }

    private fun validatePhone(requestFocus: Boolean): Boolean {
        var valid = false
        val phoneStringWithoutSpace = phoneEdit?.text.toString()
        // Only text made entirely of letters is rejected. Length must be 10 to 13 characters
        // inclusive: 10 digits pass and 9 fail. Spaces are not stripped, so they count toward the
        // length.
        if ((phoneStringWithoutSpace.isNotEmpty())
                && (!Pattern.matches("[a-zA-Z]+", phoneStringWithoutSpace))
                && (phoneStringWithoutSpace.length in 10..13)) {
            valid = true
            phoneLayout?.isErrorEnabled = false
        } else {
            phoneLayout?.error = screen?.getString(R.string.enter_valid_phone)
            if (requestFocus) {
                phoneEdit?.requestFocus()
            }
        }

        return valid
    }

    private fun validateEmail(requestFocus: Boolean): Boolean {
        var valid = false
        if ((emailEdit?.text.toString().length) == 0) {
            emailLayout?.error = screen?.getString(R.string.enter_valid_email)
            if (requestFocus) {
                emailEdit?.requestFocus()
            }
        } else {
            valid = true
            emailLayout?.isErrorEnabled = false
        }

        return valid
    }

    private fun submitForm() {
        // The checks short-circuit. Only the first invalid field gets an error and focus, and the
        // later fields are not checked on this submit.
        if (validateName(true) && validatePhone(true) && validateEmail(true)) {
            sendCodRequest()
            hideKeyboard()
            showSuccessState()
        }
    }

    fun isCodScreenVisible(): Boolean {
        // Visibility of the whole overlay decides this, not which inner layout is showing.
        return codOptionLayout?.visibility == View.VISIBLE
    }

    // Swallows all touches so they don't reach the views beneath the overlay
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    fun closeCodScreen(closePaymentOptionScreen: Boolean) {
        codOptionLayout?.visibility = View.GONE
        codFinishedLayout?.visibility = View.INVISIBLE
        if (closePaymentOptionScreen) {
            screen?.hidePaymentOptions()
        }
    }
}
