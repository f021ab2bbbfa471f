package us.brinonex.elsa.screens.onboarding.v2

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.utils.StringUtils
import nh.FtueTelephoneHelper
import us.brinonex.elsa.user.AccountHelper
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity
import us.brinonex.elsa.prefs.Preference
import ii.SessionHelper
import hh.AccountDialogHelper
import us.brinonex.elsa.utils.AlertUtils

class TelephoneScreenActivity : ScreenBase() {

    private var isFtue: Boolean = true

    class NameTrimWatcher(private val editText: android.widget.EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                if (it.isBlank()) {
                    // The listener is detached around replace() because replace() fires
                    // afterTextChanged again on this same watcher.
                    editText.removeTextChangedListener(this)
                    // Runs only when the whole text is whitespace, so the field is emptied. Text
                    // such as " a" is left untouched.
                    it.replace(0, it.length, it.trim())
                    editText.addTextChangedListener(this)
                }
            }
        }
    }

    class PhoneTrimWatcher(private val editText: android.widget.EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                if (it.isBlank()) {
                    // Detached for the same reason as in NameTrimWatcher, so the replace() call
                    // does not re-enter this watcher.
                    editText.removeTextChangedListener(this)
                    it.replace(0, it.length, it.trim())
                    editText.addTextChangedListener(this)
                }
            }
        }
    }

    override fun getScreenName(): String {
        return "FTUE Ask Telephone Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ftue_telesales)

        val fromScreen = intent.getStringExtra("from.screen")
        // The flow counts as FTUE only when a "from.screen" extra is present and is not the
        // profile screen, so a launch with no extra takes the profile flow: no skip button, a
        // Submit label and no analytics event.
        this.isFtue = fromScreen != null && fromScreen != "Elsa User Profile Screen"

        val helper = FtueTelephoneHelper()
        val titleText = findViewById<TextView>(R.id.title_text)
        val userName = findViewById<android.widget.EditText>(R.id.user_name)
        val phoneEdit = findViewById<android.widget.EditText>(R.id.phone_edit)
        val nextButton = findViewById<TextView>(R.id.next_button)

        // The flag image is hidden in both flows.
        findViewById<ImageView>(R.id.flag_view).visibility = View.GONE

        val backOnTopScreen = findViewById<RelativeLayout>(R.id.back_on_top_screen)
        val tvSkip = findViewById<TextView>(R.id.tv_skip)

        // Texts for the current flow (ftue_telephone_screen_variation_v2 vs profile_telephone_screen)
        val texts = FtueTelephoneHelper.getTexts(
            if (isFtue) "ftue_telephone_screen_variation_v2"
            else "profile_telephone_screen"
        )

        titleText.text = StringUtils.getStringFromKey(this, texts?.title, getString(R.string.signup_for_elsa))
        userName.hint = StringUtils.getStringFromKey(this, texts?.nameHint, getString(R.string.full_name_cod))
        phoneEdit.hint = StringUtils.getStringFromKey(this, texts?.phoneHint, getString(R.string.phone_number_cod))

        // Button text depends on flow type
        if (isFtue) {
            // In FTUE the label can come from the loaded texts and falls back to the string
            // resource. The profile flow always uses the fixed Submit string.
            nextButton.text = StringUtils.getStringFromKey(this, texts?.nextButton, getString(R.string.next_button))
        } else {
            nextButton.text = getString(R.string.submit)
        }

        backOnTopScreen.setOnClickListener { onBackClicked(it) }

        // Add TextWatcher to clear input that consists only of whitespace
        userName.addTextChangedListener(NameTrimWatcher(userName))
        phoneEdit.addTextChangedListener(PhoneTrimWatcher(phoneEdit))

        // Only show skip button for FTUE flow
        if (isFtue) {
            tvSkip.setOnClickListener { onSkipClicked(it) }
            // The skip listener is attached only in FTUE. In the profile flow the button is hidden
            // and has no handler.
            tvSkip.visibility = View.VISIBLE
        } else {
            tvSkip.visibility = View.GONE
        }

        nextButton.setOnClickListener {
            onSubmitClicked(userName, phoneEdit, helper, it)
        }

        // Track screen view event
        if (isFtue) {
            logScreenShown()
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onSkipClicked(view: View) {
        gotoNextScreen()
    }

    private fun onSubmitClicked(userName: android.widget.EditText,
                                phoneEdit: android.widget.EditText,
                                helper: FtueTelephoneHelper,
                                view: View) {
        // Get both name and phone with trimmed whitespace
        val userNameVal = userName.text.toString().trim()
        val userPhone = phoneEdit.text.toString().trim()

        // Check if both fields are empty
        if (userNameVal.isEmpty() && userPhone.isEmpty()) {
            // When both fields are empty, one combined message is shown instead of the name error
            // alone.
            AlertUtils.showErrorToast(getString(R.string.please_enter_information_cod))
            return
        }

        // Validate name first
        if (userNameVal.isEmpty()) {
            AlertUtils.showErrorToast(getString(R.string.enter_your_name))
            return
        }

        // Validate phone
        if (userPhone.isEmpty() || helper.isInvalidPhone(userPhone)) {
            // An empty phone is rejected here before helper.isInvalidPhone is called, so the
            // helper never receives an empty string.
            AlertUtils.showErrorToast(getString(R.string.enter_valid_phone))
            return
        }

        // Both name and phone are valid - save them
        helper.save(userPhone, userNameVal, isFtue)

        // Runs only after the save call above, so the next screen follows a stored name and phone.
        gotoNextScreen()
    }

    private fun gotoNextScreen() {
        (if (isFtue) {
            // Runs on every FTUE exit, whether by skip or by submit, before any branch is chosen.
            FtueTelephoneHelper.prepare()
            if (false) {
                // Free trial screen is currently switched off
                val iapIntent = Intent(this, UnlockElsaProScreen::class.java)
                iapIntent.putExtra("from.screen", "FTUE")
                iapIntent
            } else if (!AccountHelper.isRegisteredUser() && !SessionHelper.isSignedOut()) {
                // Sign-up opens only when the user has neither signed in nor explicitly signed
                // out. Any other state shows the account dialog.
                open_signUp()
                null
            } else {
                val userSession = GlobalContext.get<Preference>(GlobalContext.PREFS)
                val userProfile = userSession.getUserProfile()

                val accountDialogUtils = AccountDialogHelper(this)
                // A null profile passes a null username through to the dialog.
                accountDialogUtils.configure(false, false, userProfile?.username)
                accountDialogUtils.show(userProfile, false, null, null, null, false)
                null
            }
        } else {
            AlertUtils.showMessageDialog(this,
                getString(R.string.submitted_successful),
                getString(R.string.you_have_submitted),
                object : AlertUtils.DialogListener {
                    override fun onPositiveClick() {
                        // In the profile flow, only confirming the dialog closes the screen.
                        // Cancelling leaves the user on the form.
                        finish()
                    }
                    override fun onNegativeClick() {

                    }
                })
            null
        })?.let {
            // Only a non-null Intent is launched here. The other branches start their own screen
            // or show a dialog and yield null.
            startActivityForResult(it, 265)
        }
    }

    private fun open_signUp() {
        val userSession = GlobalContext.get<Preference>(GlobalContext.PREFS)
        val signInSignUpIntent = Intent(this, SignInSignUpScreenActivity::class.java)
        // Both native-language values are read through safe calls, so a missing session or
        // language info puts null extras on the intent.
        signInSignUpIntent.putExtra("user.native.language", userSession?.getOnBoardingUserStatus()?.getNativeLanguage())
        signInSignUpIntent.putExtra("from.screen", "FTUE")
        signInSignUpIntent.putExtra("sign.in.screen.key", false)
        // Pass the native speaker percentage on to the sign in / sign up screen
        signInSignUpIntent.putExtra("on.boarding.game.native.speaker.percentage",
            userSession?.getOnBoardingUserStatus()?.getNativeSpeakerPercentage())

        // Uses the same request code 265 as gotoNextScreen, so onActivityResult treats the return
        // from either path alike.
        startActivityForResult(signInSignUpIntent, 265)
    }

    private fun logScreenShown() {
        GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.recordOnBoardingEvent(
            AnalyticsEvent.ONBOARDING_SCREEN_SHOWN,
            "telephone_screen"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            // When the user returns from a screen launched with 265, the FTUE screen-shown event
            // is logged again, since this screen is visible once more.
            265 -> {
                if (isFtue) {
                    logScreenShown()
                }
            }
        }

    }
}
