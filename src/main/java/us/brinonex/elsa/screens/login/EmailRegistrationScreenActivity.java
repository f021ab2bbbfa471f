package us.brinonex.elsa.screens.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import app.core.common.api.user.server.client.ApiClient;
import app.core.common.api.user.server.client.ApiService;
import app.core.common.device.DeviceUtils;
import us.brinonex.elsa.prefs.Preference;
import app.core.common.prefs.model.UserInfo;
import app.core.common.ui.data.SignUpPreferences;
import app.core.common.ui.helper.ResetPasswordPopup;
import app.core.common.ui.helper.UserInfoMapper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.global.GlobalContext;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import us.brinonex.elsa.retrofit.ErrorUtils;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.iap.IapHelper;
import us.brinonex.elsa.screens.level.raffle.RaffleManager;
import us.brinonex.elsa.notification.NotificationBuilder;
import us.brinonex.elsa.screens.onboarding.OnBoardingVersionSelector;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.DialogUtils;
import us.brinonex.elsa.utils.InputValidator;
import us.brinonex.elsa.utils.ConnectionUtils;
import us.brinonex.elsa.utils.ProgressDialog;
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
        boolean isDisplayV2 = remoteConfig != null && remoteConfig.isV3Enabled();
        setContentView(isDisplayV2 ? R.layout.activity_email_registration_screen_v3 : R.layout.activity_email_registration_screen);


        // Language comes from the subscription; a missing user manager throws here.
        String language = GlobalContext.get(GlobalContext.PREFS).getSubscription().getLanguage();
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
                if (!InputValidator.EMAIL.isValidEmail(emailText.getText().toString())) {
                    emailText.setError(getResources().getString(R.string.enter_valid_email));
                    return;
                }
            }
        });

        passwordText.setOnFocusChangeListener((view, hasFocus) -> {
            String password = passwordText.getText().toString();
            if (!password.equals("")) {
                if (!InputValidator.isValidPassword(passwordText.getText().toString())) {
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
        if (!InputValidator.validateSignUp(emailText, passwordText, EmailRegistrationScreenActivity.this)) {
            registrationInProgress = false;
            return;
        }

        // if the internet is not available, return
        if (!ConnectionUtils.isConnected()) {
            registrationInProgress = false;
            return;
        }

        // Log Analytics event
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            Map<String, String> params = new HashMap<>();
            params.put("User Type", UserProfileType.EMAIL_USER.name());
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).trackEvent(AnalyticsEvent.SIGN_UP_BUTTON_PRESS, params);
        }

        // Show progress dialog
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(
                EmailRegistrationScreenActivity.this,
                getResources().getString(R.string.registering_account));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Register user
        ApiService apiService = ApiClient.getApiService();
        // The normalized email goes into the body's email field, while the raw text is passed as a
        // separate argument.
        String email = StringUtils.normalize(emailText.getText().toString());
        final Preference userManager = GlobalContext.get(GlobalContext.PREFS);
        UserInfo userInfo = userManager != null ? userManager.getUserInfo() : null;
        String userId = userInfo != null ? userInfo.getUserId() : null;
        // The device id and referral code are only sent when local user info already exists.
        String referringDeviceId = userInfo != null ? DeviceUtils.getDeviceId(EmailRegistrationScreenActivity.this) : null;
        final String referringCode = userInfo != null ? userInfo.getReferralCode() : null;
        // -1 means no onboarding score and is sent as null; the default of 0 is sent as-is.
        score = score.floatValue() != -1.0f ? score : null;
        // Proficiency and commitment use -1, and purpose uses empty, for "not set"; these become
        // null in the request.
        Integer profLevel = (userManager != null && userManager.getSelfProficiency() != -1) ?
                userManager.getSelfProficiency() : null;
        String learningPurpose = (userManager != null && !StringUtils.isEmpty(userManager.getLearningPurpose())) ?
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

        apiService.signUp(accountRegBody).enqueue(new RetrofitCallback<AccountRegResult>() {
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
                    UserInfo userInfo = new UserInfoMapper(EmailRegistrationScreenActivity.this, userManager).map(response.body());

                    // Set user info for analytics
                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).identifyUser(UserProfileType.EMAIL_USER, null, userInfo);

                    // Hide the progress dialog
                    progressDialog.dismiss();

                    // Set "Sign up" flag
                    new SignUpPreferences().setSignedUp(true);

                    // Login the user
                    logIn(accountRegBody.getEmail(), accountRegBody.getPassword(), upgradeToPro);

                    // Submit the referral code when there is no user id yet
                    if (StringUtils.isEmpty(userId) && !StringUtils.isEmpty(referringCode)) {
                        RaffleManager rm = new RaffleManager();
                        rm.submitReferral(referringCode, referringDeviceId);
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
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(
                EmailRegistrationScreenActivity.this,
                getResources().getString(R.string.logging_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Login the user
        LoginBody loginBody = new LoginBody(
                email,
                password,
                DeviceUtils.getDeviceId(EmailRegistrationScreenActivity.this));

        ApiClient.getLoginApiService().login(loginBody).enqueue(new LoginCallback(this, email, upgradeToPro, progressDialog, password));
    }

    /**
     * isInvalidStatus selects the "account exists, wrong password" dialog with a reset option;
     * otherwise the user can retry or return to onboarding.
     */
    void handleLoginFailure(String email, String password, boolean upgradeToPro, boolean isInvalidStatus, ProgressDialog progressDialog) {
        // Hide the progress dialog
        progressDialog.hide();
        // Cleared so the user can submit the form again after a failed login.
        registrationInProgress = false;

        // Log Analytics event
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).setUserProperty(UserProfileType.EMAIL_USER.name(), "");
        }

        if (isInvalidStatus) {
            DialogUtils.showAlertDialog(EmailRegistrationScreenActivity.this, getString(R.string.account_exists), getString(R.string.incorrect_password), getString(R.string.reset_password), getString(R.string.try_again), new DialogUtils.DialogListener() {
                @Override
                public void onPositive() {
                    // Open reset password popup
                    new ResetPasswordPopup(EmailRegistrationScreenActivity.this, false).show(signUpButton);
                }

                @Override
                public void onNegative() {
                }
            });
        } else {
            // Show login error dialog
            DialogUtils.showAlertDialog(EmailRegistrationScreenActivity.this, getString(R.string.login_failed_title), getString(R.string.login_failed_msg), new DialogUtils.DialogListener() {
                @Override
                public void onPositive() {
                    // Start the login process again
                    logIn(email, password, upgradeToPro);
                }

                @Override
                public void onNegative() {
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

    private void handleSignUpError(int code, Throwable t, ProgressDialog progressDialog, String email) {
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
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).setErrorUserProperty(UserProfileType.EMAIL_USER.name(), code == -1 ? "Network Error" : String.valueOf(code));
        }

        // Handle network Error
        if (code == -1) {
            ErrorUtils.handleNetworkError(t);
            return;
        }

        // Handle HTTP Error
        if (code == 403 || code == 429) {
            DialogUtils.showAlertDialog(
                    EmailRegistrationScreenActivity.this,
                    getResources().getString(R.string.user_block_message),
                    getResources().getString(R.string.ok),
                    email);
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
        NotificationBuilder.registerDevice(this);

        // Free trial - if any
        if (IapHelper.FREE_TRIAL.getCurrentTrial(this) != null) {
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
