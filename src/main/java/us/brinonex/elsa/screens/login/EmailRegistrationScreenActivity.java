package us.brinonex.elsa.screens.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.prefs.Preference;
import helper.PostLoginHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.global.GlobalContext;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import us.brinonex.elsa.retrofit.ErrorUtils;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo;
import us.brinonex.elsa.screens.helper.PasswordRecoveryHelper;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper;
import us.brinonex.elsa.notification.GenericNotificationBuilder;
import us.brinonex.elsa.screens.onboarding.OnBoardingVersionSelector;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.FormValidator;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Email registration screen
 */
public class EmailRegistrationScreenActivity extends ScreenBase {
    // View holders
    private Button signUpButton;
    // Flag to indicate if the registration is in progress or not
    private boolean registrationInProgress = false;

    /**
     * Collects email and password, registers the account, then logs in with the same credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // The v3 layout is used only when remote config exists and enables it.
        boolean isDisplayV2 = remoteConfig != null && remoteConfig.getBoolean("sign_in_v3_enabled");
        setContentView(isDisplayV2 ? R.layout.activity_email_registration_screen_v3 : R.layout.activity_email_registration_screen);


        // Language comes from the subscription; a missing user manager throws here.
        String language = GlobalContext.get(GlobalContext.PREFS).getOnBoardingUserStatus().getNativeLanguage();
        final boolean upgradeToPro = getIntent().getBooleanExtra("upgrade.to.pro", false);
        // The caller's score defaults to 0 here, while attemptSignUp treats -1 as "no score".
        float score = getIntent().getFloatExtra("on.boarding.game.native.speaker.percentage", 0.0f);

        final EditText emailText = (EditText) findViewById(R.id.email_id_text);
        final EditText passwordText = (EditText) findViewById(R.id.password_text);

        // Empty fields are not flagged on focus change; only a non-empty, invalid value shows an
        // error.
        emailText.setOnFocusChangeListener((view, hasFocus) -> {
            String email = emailText.getText().toString();
            if (!email.equals("")) {
                if (!FormValidator.isValidEmail(emailText.getText().toString())) {
                    emailText.setError(getResources().getString(R.string.enter_valid_email));
                    return;
                }
            }
        });

        passwordText.setOnFocusChangeListener((view, hasFocus) -> {
            String password = passwordText.getText().toString();
            if (!password.equals("")) {
                if (!FormValidator.isValidPassword(passwordText.getText().toString())) {
                    passwordText.setError(getString(R.string.password_validator));
                    return;
                }
            }
        });

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    attemptSignUp(emailText, passwordText, language, score, upgradeToPro);
                // Returning false lets the keyboard keep its default handling of the action.
                return false;
            }
        });

        signUpButton = (Button) findViewById(R.id.signup_button);
        signUpButton.setOnClickListener(view -> attemptSignUp(emailText, passwordText, language, score, upgradeToPro));
    }

    /**
     * The in-progress flag guards against double taps; every early return and every error path
     * must reset it, or sign-up stays blocked.
     */
    private void attemptSignUp(EditText emailText, EditText passwordText, String language,
                               Float score, final boolean upgradeToPro) {

        // If registration in progress, don't do anything
        if (registrationInProgress) {
            return;
        } else {
            registrationInProgress = true;
        }

        // Validate input fields
        if (!FormValidator.isFormValid(emailText, passwordText, EmailRegistrationScreenActivity.this)) {
            registrationInProgress = false;
            return;
        }

        // if the internet is not available, return
        if (!NetworkUtils.isNetworkAvailable()) {
            registrationInProgress = false;
            return;
        }

        // Log Analytics event
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("User Type", UserProfileType.EMAIL_USER.name());
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEventWithParams(AnalyticsEvent.SIGN_UP_BUTTON_PRESS, params, false);
        }

        // Show progress dialog
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(
                EmailRegistrationScreenActivity.this,
                getResources().getString(R.string.registering_account));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Register user
        UserServerClientInterface apiService = UserServerClientConfig.getUserServerInterface();
        // The normalized email goes into the body's email field, while the raw text is passed as a
        // separate argument.
        String email = StringUtils.nameFromEmail(emailText.getText().toString());
        final Preference userManager = GlobalContext.get(GlobalContext.PREFS);
        BranchReferralDLInfo userInfo = userManager != null ? userManager.getBranchReferralInfo() : null;
        String userId = userInfo != null ? userInfo.getUserId() : null;
        // The device id and referral code are only sent when local user info already exists.
        String referringDeviceId = userInfo != null ? GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId() : null;
        final String referringCode = userInfo != null ? userInfo.getReferralId() : null;
        // -1 means no onboarding score and is sent as null; the default of 0 is sent as-is.
        score = score.floatValue() != -1.0f ? score : null;
        // Proficiency and commitment use -1, and purpose uses empty, for "not set"; these become
        // null in the request.
        Integer profLevel = (userManager != null && userManager.getSelfDeclaredProficiencyLevel() != -1) ?
                userManager.getSelfDeclaredProficiencyLevel() : null;
        String learningPurpose = (userManager != null && !StringUtils.isNullOrEmpty(userManager.getLearningPurpose())) ?
                userManager.getLearningPurpose() : null;
        Integer commitment = (userManager != null && userManager.getLearningCommitment() != -1) ?
                userManager.getLearningCommitment() : null;
        final AccountRegBody accountRegBody = new AccountRegBody(
                Type.BASIC.getType(),
                email,
                language,
                score,
                emailText.getText().toString(),
                passwordText.getText().toString(),
                true,
                userId,
                referringDeviceId,
                profLevel,
                learningPurpose,
                commitment);

        apiService.accountRegCall(accountRegBody).enqueue(new RetrofitCallback<AccountRegResult>() {
            @Override
            public void onResponse(Call<AccountRegResult> call, Response<AccountRegResult> response) {

                // Return if activity has been destroyed
                if (isActivityClosed()) {
                    return;
                }

                // A 409 is handled like success, so the app goes on to log in with the entered
                // credentials.
                if (response.isSuccessful() || response.code() == 201 || response.code() == 409) {
                    // Map the server response to the User Info
                    BranchReferralDLInfo userInfo = new PostLoginHelper(EmailRegistrationScreenActivity.this).createReferralInfo(response.body());

                    // Set user info for analytics
                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordSignUpEvent(UserProfileType.EMAIL_USER, null, userInfo);

                    // Hide the progress dialog
                    progressDialog.dismiss();

                    // Set "Sign up" flag
                    userManager.setSignInFlag(true);

                    // Sign the Parse user up with the account, then login the user
                    ParseAccount.signUp(accountRegBody.getEmail(), accountRegBody.getPassword(), () -> logIn(accountRegBody.getEmail(), accountRegBody.getPassword(), upgradeToPro));

                    // Submit the referral code when there is no user id yet
                    if (StringUtils.isNullOrEmpty(userId) && !StringUtils.isNullOrEmpty(referringCode)) {
                        RaffleEventHelper rm = new RaffleEventHelper();
                        rm.onEventSignup(referringCode, referringDeviceId);
                    }
                } else {
                    // Handle error
                    handleSignUpError(response.code(), null, progressDialog, emailText.getText().toString());
                }
            }

            @Override
            public void onFailure(Call<AccountRegResult> call, Throwable t) {
                // Handle error
                handleSignUpError(-1, t, progressDialog, emailText.getText().toString());
            }
        });
    }

    /**
     * Each call shows its own progress dialog; a retry from the failure dialog opens a new one.
     */
    private void logIn(String email, String password, boolean upgradeToPro) {
        // Show progress dialog
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(
                EmailRegistrationScreenActivity.this,
                getResources().getString(R.string.logging_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Login the user
        LoginBody loginBody = new LoginBody(
                email,
                password,
                GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId());

        UserServerClientConfig.getUserServerInterface().login(loginBody).enqueue(new LoginCallback(this, email, upgradeToPro, progressDialog, password));
    }

    /**
     * isInvalidStatus selects the "account exists, wrong password" dialog with a reset option;
     * otherwise the user can retry or return to onboarding.
     */
    void handleLoginFailure(String email, String password, boolean upgradeToPro, boolean isInvalidStatus, CustomProgressDialog progressDialog) {
        // Hide the progress dialog
        progressDialog.hide();
        // Cleared so the user can submit the form again after a failed login.
        registrationInProgress = false;

        // Log Analytics event
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordLoginFailure(UserProfileType.EMAIL_USER.name(), "");
        }

        if (isInvalidStatus) {
            AlertUtils.showTwoButtonDialog(EmailRegistrationScreenActivity.this, getString(R.string.account_exists), getString(R.string.incorrect_password), getString(R.string.reset_password), getString(R.string.try_again), new AlertUtils.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // Open reset password popup
                    new PasswordRecoveryHelper(EmailRegistrationScreenActivity.this, false).showPasswordRecoveryBox(signUpButton);
                }

                @Override
                public void onNegativeClick() {
                }
            });
        } else {
            // Show login error dialog
            AlertUtils.showRetryDialog(EmailRegistrationScreenActivity.this, getString(R.string.login_failed_title), getString(R.string.login_failed_msg), new AlertUtils.DialogListener() {
                @Override
                public void onPositiveClick() {
                    // Start the login process again
                    logIn(email, password, upgradeToPro);
                }

                @Override
                public void onNegativeClick() {
                    // Go back to the on-boarding screen
                    Intent intent = new Intent(EmailRegistrationScreenActivity.this, OnBoardingVersionSelector.getOnBoardingClass());
                    // CLEAR_TOP drops the screens stacked above onboarding before this screen
                    // finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void handleSignUpError(int code, Throwable t, CustomProgressDialog progressDialog, String email) {
        // Set the registration in progress flag to false
        registrationInProgress = false;

        // Hide the progress dialog unless the activity has been destroyed
        if (!isActivityClosed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Track Error Type in Analytics
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            // The network-error label is used for code -1; HTTP codes are recorded as their
            // number.
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordSignUpFailure(UserProfileType.EMAIL_USER.name(), code == -1 ? "Network Error" : String.valueOf(code), false);
        }

        // Handle network Error
        if (code == -1) {
            ErrorUtils.handleNetworkError(t);
            return;
        }

        // Handle HTTP Error
        if (code == 403 || code == 429) {
            AlertUtils.showUserBlockedDialog(
                    EmailRegistrationScreenActivity.this,
                    getResources().getString(R.string.user_block_message),
                    getResources().getString(R.string.ok),
                    email, code == 429);
        } else {
            ErrorUtils.handleHttpError(code, true);
        }
    }

    /**
     * When a free trial is available it is shown first and this screen finishes; otherwise normal
     * post-login navigation runs.
     */
    final void proceedToHome(UserProfile userProfile, boolean upgradeToPro) {
        // Register device for notifications
        GenericNotificationBuilder.setNotificationForUserRegistration(this);

        // Free trial - if any
        if (SubscriptionUtils.getTrialDays() != 0) {
            Intent i = new Intent(EmailRegistrationScreenActivity.this, UnlockElsaProScreen.class);
            i.putExtra("upgrade.to.pro", upgradeToPro);
            i.putExtra("from.screen", getScreenName());
            startActivity(i);
            finish();
        } else {
            // No free trial
            new LoginHelper(this).login(userProfile, upgradeToPro);
        }
    }

    @Override
    public String getScreenName() {
        return "Elsa Email Registration Screen";
    }
}
