package us.brinonex.elsa.screens.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import account.LearningProfile;
import account.SocialLoginUser;
import us.brinonex.elsa.user.UserProfileType;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;

import us.brinonex.elsa.global.GlobalContext;

import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;


import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import common.SignInEventHelper;

import config.ExperimentHelper;

import experiment.ExperimentConfig;

import helper.DataRefreshHelper;
import helper.PostLoginHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import keys.ClientIds;

import loginflow.OnboardingFlowHelper;


import network.ApiErrorHandler;

import organization.OrganizationHelper;

import organizationapi.OrganizationApiClient;

import organizationmodel.OrganizationSettings;

import org.json.JSONException;
import org.json.JSONObject;


import us.brinonex.elsa.prefs.Preference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;




import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountRegResult;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.user.SocialLoginUserProfile;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import postlogin.LoginCompletion;
import us.brinonex.elsa.prefs.model.BranchReferralDLInfo;
import us.brinonex.elsa.prefs.model.OnBoardingUserStatus;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.helper.PasswordRecoveryHelper;
import us.brinonex.elsa.screens.helper.UserStateHandler;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FormValidator;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;


public class SignInSignUpScreenActivity extends ScreenBase implements ApiErrorHandler.ErrorMessageListener {
    private static final String AUTO_REGISTER_URL = "/user/api/v2/account/login";
    private static final String REGISTER_URL = "/user/api/v1/account/register";
    private AnalyticsTracker analytics;
    private LinearLayout nameLayout;
    private EditText nameText;
    private EditText emailText;
    private EditText passwordText;
    private TextView loginButton;
    private TextView termsText;
    private TextView linkSignInUpText;
    private TextView linkSignInUpDescText;
    private TextView signInUpDescription;
    private TextView forgotPasswordText;
    private ImageView backButton;
    private View closeButton;
    private TextView orSignInWithText;
    private boolean signInMode = false;
    private Preference userSession;
    private SignInEventHelper linkClickHandler;
    private CallbackManager facebookCallbackManager;
    private boolean socialClickable = true;
    private CustomProgressDialog progressDialog;
    private LoginHelper socialAuthHelper;
    private ExperimentConfig experiment;
    private OnboardingFlowHelper onboardingHelper;
    private String lessonId;
    private String moduleId;
    private String location;
    private boolean upgradeToPro;
    private boolean signUpAfterPurchase;
    private boolean loginInProgress = false;
    private boolean registrationInProgress = false;
    private boolean forceSignUp = false;
    private Boolean signUpMode = false;
    private boolean startedFreeTrial = false;
    private boolean fromFtue = false;
    private RequestTokenHelper requestHelper;
    private ImageView validEmailIcon;
    private ImageView showHidePasswordIcon;
    private TextView invalidEmailText;
    private View webLanguageConfirmView;
    private View dailyReminderView;

    private void updateBackButton() {
        // Under forceSignUp, the back button is hidden because back is also ignored in
        // onBackPressed.
        backButton.setVisibility(forceSignUp ? View.GONE : View.VISIBLE);
        backButton.setEnabled(true);
    }

    private void attachTextWatchers() {
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitEnabled();
            }
        });

        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitEnabled();
            }
        });

        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitEnabled();
            }
        });

        nameText.setOnFocusChangeListener((v, hasFocus) -> onNameFocusChange(v, hasFocus));

        emailText.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChange(v, hasFocus));

        passwordText.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChange(v, hasFocus));
    }

    private void setEmailValidIcon(boolean validEmail) {
        if (validEmail) {
            invalidEmailText.setVisibility(View.GONE);
            validEmailIcon.setVisibility(View.VISIBLE);
        } else {
            invalidEmailText.setVisibility(View.VISIBLE);
            validEmailIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void startSocialLogin(SocialLoginUser socialLoginUser) {
        // Without a request helper, the call goes straight to the untokened endpoint.
        if (requestHelper == null) {
            performSocialLogin(socialLoginUser, "");
            return;
        }

        requestHelper.requestToken(AUTO_REGISTER_URL, this, new RequestTokenHelper.TokenCallback() {
            @Override
            public void onToken(@Nullable String token) {
                performSocialLogin(socialLoginUser, token);
            }

            @Override
            public void onFailure() {
                performSocialLogin(socialLoginUser, "");
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTermsTouch() {
        if (termsText == null) {
            return;
        }
        termsText.setOnTouchListener((v, event) -> onTermsTouch(v, event));
    }

    private void performSocialLogin(final SocialLoginUser socialLoginUser, @Nullable final String token) {
        UserServerClientInterface service = UserServerClientConfig.getUserServerInterface();
        LoginBody body = new LoginBody(socialLoginUser.getType(), socialLoginUser.getToken(),
                GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId(), socialLoginUser.getEmail(), getLocationCode());
        // An empty or null token selects the plain endpoint, and any other value selects the
        // tokened one. The same rule is used for the email login and registration calls.
        Call<LoginResult> call = StringUtils.isNullOrEmpty(token) ? service.login(body)
                : service.loginWithToken(body, token);
        call.enqueue(new CustomCallback<LoginResult>() {
            @Override
            public void failure(Call<LoginResult> call, Throwable t) {
                handleLoginFailure(socialLoginUser.getUserType(), t);
            }

            @Override
            public void response(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    handleLoginResult(socialLoginUser, response.body());
                    return;
                }

                handleSocialLoginError(socialLoginUser, response.body(), response.code(),
                        ApiErrorHandler.getErrorCode(response));
            }
        });
    }

    private void showProgress() {
        progressDialog = AlertUtils.getCustomProgressDialog(this,
                getString(signInMode ? R.string.logging_in : R.string.registering));
        progressDialog.setCancelable(false);
        // The dialog is not shown while the activity is finishing or if it is already showing.
        if (isFinishing() || isActivityClosed() || progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    private void syncOrganizations(String newUserId, List<String> newOrgList) {
        OrganizationHelper orgChangeHelper = new OrganizationHelper();
        Boolean orgChanged = orgChangeHelper.hasOrganizationsChanged(newOrgList);
        // Boolean.TRUE.equals treats a null result as "not changed", so settings are fetched only
        // on a definite true.
        if (Boolean.TRUE.equals(orgChanged)) {
            fetchUserSettings(newUserId);
        }
    }

    @Override
    public void onErrorMessage(String orgName) {
        AlertUtils.showMessageDialog(this, "", orgName, null);
    }

    private void togglePasswordVisibility() {
        if (passwordText.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            // Set VISIBLE
            showHidePasswordIcon.setImageResource(R.drawable.eye_show_password_ic);
            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            // Set HIDE
            showHidePasswordIcon.setImageResource(R.drawable.eye_hide_password_ic);
            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void finishLoginFlow(UserProfile userProfile, boolean socialProfileAlreadyExists, boolean showContinueOnboardingFlow,
                                 boolean showProgress) {
        if (userSession != null) {
            userSession.setUserLoggedIn(true);
        }
        new PostLoginHelper(this).runAfterSync(!socialProfileAlreadyExists,
                () -> onProfileReady(socialProfileAlreadyExists, userProfile, showContinueOnboardingFlow, showProgress));
    }

    @Override
    protected String getScreenName() {
        return signInMode ? "Elsa Sign In Screen" : "Elsa Sign Up Screen";
    }

    private void showLoginFailureDialog(String email, String password, boolean upgradeToPro, boolean userAlreadyExistsFromSocialLogin) {
        resetLoadingState();
        registrationInProgress = false;
        if (analytics != null) {
            analytics.recordLoginFailure(UserProfileType.EMAIL_USER.name(), "");
        }

        if (userAlreadyExistsFromSocialLogin) {
            AlertUtils.showTwoButtonDialog(this, getString(R.string.account_exists),
                    getString(R.string.incorrect_password),
                    getString(R.string.reset_password),
                    getString(R.string.try_again),
                    new AlertUtils.DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            new PasswordRecoveryHelper(SignInSignUpScreenActivity.this, false).showPasswordRecoveryBox(signInUpDescription);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
        } else {
            AlertUtils.showRetryDialog(this, getString(R.string.login_failed_title),
                    getString(R.string.login_failed_msg),
                    new AlertUtils.DialogListener() {
                        @Override
                        public void onPositiveClick() {
                            // Retry repeats the whole email login with the same credentials.
                            loginWithEmail(email, password, upgradeToPro);
                        }

                        @Override
                        public void onNegativeClick() {
                            // Cancel clears the activities above the launcher screen and closes
                            // this one.
                            Intent intent = new Intent(SignInSignUpScreenActivity.this, LauncherActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    private Boolean isNameFieldEnabled() {
        return experiment != null && experiment.isEnabled();
    }

    private void loginWithEmail(final String email, final String password, final boolean upgradeToPro) {
        showProgress();

        if (requestHelper == null) {
            performEmailLogin(email, password, upgradeToPro, "");
            return;
        }

        requestHelper.requestToken(AUTO_REGISTER_URL, this, new RequestTokenHelper.TokenCallback() {
            @Override
            public void onToken(String token) {
                performEmailLogin(email, password, upgradeToPro, token);
            }

            @Override
            public void onFailure() {
                performEmailLogin(email, password, upgradeToPro, "");
            }
        });
    }

    private void handleSignUpError(int requestCode, Throwable t, String email) {
        registrationInProgress = false;
        resetLoadingState();

        if (analytics != null) {
            analytics.recordSignUpFailure(UserProfileType.EMAIL_USER.name(),
                    requestCode == -1 ? "Network Error" : String.valueOf(requestCode));
        }

        // -1 marks a transport failure rather than an HTTP status. It is logged as "Network Error"
        // and handed to the failure handler.
        if (requestCode == -1) {
            RetrofitUtils.showFailureToast(t);
        } else if (requestCode == 403 || requestCode == 429) {
            // The last argument is true only for 429, matching the message chosen above.
            AlertUtils.showUserBlockedDialog(this,
                    getResources().getString(requestCode == 429 ? R.string.too_many_attempts_message :
                            R.string.user_block_message),
                    getResources().getString(R.string.ok), email,
                    requestCode == 429);
        } else {
            RetrofitUtils.showUserServerError(requestCode, true);
        }
    }

    private void attemptSignUp(EditText nameText, EditText emailText, EditText passwordText, String nativeLanguage,
                               Float nativeSpeakerPercentage, boolean upgradeToPro) {
        // This guard stops a double tap or the IME Done key from sending a second registration.
        // Every early return below must clear it again, or sign-up stays locked.
        if (registrationInProgress) {
            return;
        }

        registrationInProgress = true;
        if (!FormValidator.validateSignUpInput(isNameFieldEnabled(), nameText, emailText, passwordText, this)) {
            registrationInProgress = false;
            return;
        }

        // This check runs before showProgress, so going offline here leaves no dialog to dismiss.
        if (!NetworkUtils.isNetworkAvailable()) {
            registrationInProgress = false;
            return;
        }

        showProgress();
        if (requestHelper == null) {
            submitRegistration(emailText, passwordText, nativeLanguage, nativeSpeakerPercentage, upgradeToPro, "");
            return;
        }

        requestHelper.requestToken(REGISTER_URL, this, new RequestTokenHelper.TokenCallback() {
            @Override
            public void onToken(String token) {
                submitRegistration(emailText, passwordText, nativeLanguage, nativeSpeakerPercentage, upgradeToPro, token);
            }

            @Override
            public void onFailure() {
                submitRegistration(emailText, passwordText, nativeLanguage, nativeSpeakerPercentage, upgradeToPro, "");
            }
        });
    }

    private void logScreenEvent(String label, String btnText) {
        linkClickHandler.logEvent(label, btnText, signInMode);
    }

    private void submitRegistration(final EditText emailText, final EditText passwordText,
                                    String nativeLanguage,
                                    Float nativeSpeakerPercentage, boolean upgradeToPro, @Nullable String token) {
        // Network state is checked again because the token request may have taken time. The flag
        // and the dialog are cleared together.
        if (!NetworkUtils.isNetworkAvailable()) {
            registrationInProgress = false;
            resetLoadingState();
            return;
        }

        if (analytics != null) {
            Map<String, String> props = new HashMap<>();
            props.put("User Type", UserProfileType.EMAIL_USER.name());
            analytics.recordEventWithParams(AnalyticsEvent.SIGN_UP_BUTTON_PRESS, props, false);
        }

        UserServerClientInterface service = UserServerClientConfig.getUserServerInterface();
        String name = getNameInput(nameText, emailText);
        BranchReferralDLInfo locationInfo = userSession != null ? userSession.getBranchReferralInfo() : null;
        String referredBy = locationInfo != null ? locationInfo.getReferralId() : null;
        // The device id is sent only when referral info exists. Without referral info, both
        // referredBy and deviceId are null.
        String deviceId = locationInfo != null ? GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId() : null;
        // -1f means no percentage was recorded, and it is sent as null rather than as a number.
        // nativeSpeakerPercentage is unboxed for this comparison, so it must not be null.
        Float nativeSpeakerAge = nativeSpeakerPercentage != -1f ? nativeSpeakerPercentage : null;
        // -1 is the "not set" value stored by storeLearningProfile. It is turned back into null so
        // the server sees it as absent.
        Integer selfProficiency = userSession == null || userSession.getSelfDeclaredProficiencyLevel() == -1 ? null
                : userSession.getSelfDeclaredProficiencyLevel();
        AccountRegBody body = new AccountRegBody(Type.BASIC.getType(),
                name, nativeLanguage,
                nativeSpeakerAge, emailText.getText().toString(),
                passwordText.getText().toString(), true, referredBy, deviceId,
                selfProficiency,
                userSession == null || StringUtils.isNullOrEmpty(userSession.getLearningPurpose()) ? null
                        : userSession.getLearningPurpose(),
                userSession == null || userSession.getLearningCommitment() == -1 ? null
                        : userSession.getLearningCommitment());
        Call<AccountRegResult> call = StringUtils.isNullOrEmpty(token) ? service.accountRegCall(body)
                : service.registerWithToken(body, token);
        call.enqueue(new CustomCallback<AccountRegResult>() {
            @Override
            public void failure(Call<AccountRegResult> call, Throwable t) {
                handleSignUpError(-1, t, emailText.getText().toString());
            }

            @Override
            public void response(Call<AccountRegResult> call, Response<AccountRegResult> response) {
                // A 409 counts as success unless this sign-up follows a purchase. In that case the
                // flow still logs in with the typed credentials. After a purchase, a 409 falls
                // through to handleSignUpError instead.
                if (response.isSuccessful() || response.code() == 201
                        || (response.code() == 409 && !signUpAfterPurchase)) {
                    AccountRegResult result = response.body();
                    if (result != null) {
                        BranchReferralDLInfo locationInfo = new PostLoginHelper(SignInSignUpScreenActivity.this)
                                .createReferralInfo(result.getReferredBy(), result.getReward());
                        // Track new user event.
                        if (analytics != null) {
                            analytics.recordSignUpEvent(UserProfileType.EMAIL_USER, null, locationInfo);
                        }
                    }

                    resetLoadingState();
                    new DataRefreshHelper().setRefreshNeeded(true);

                    if (userSession != null) {
                        userSession.setLearningProfileSyncTime(System.currentTimeMillis());
                    }

                    // Registration does not return a session. The Parse user is signed up, then the
                    // new account is logged in with the same email and password that were sent in the body.
                    ParseAccount.signUp(body.getEmail(), body.getPassword(), () -> loginWithEmail(body.getEmail(), body.getPassword(), upgradeToPro));
                    return;
                }

                handleSignUpError(response.code(), null, emailText.getText().toString());
            }
        });
    }

    private void saveSocialProfile(SocialLoginUserProfile socialProfile, String sessionToken,
                                   String refreshToken, boolean socialProfileAlreadyExists) {
        if (userSession != null) {
            userSession.updateUserProfile(socialProfile);
            // The session is stamped with the device clock at save time.
            UserSessionInfo user = new UserSessionInfo(true, sessionToken, refreshToken, System.currentTimeMillis());
            userSession.setUserSessionInfo(user);
        }

        // This flag is isAutoRegistered. finishSocialLogin receives its negation, so there
        // "already exists" is true when the server did not auto-register the account.
        finishSocialLogin(socialProfile, !socialProfileAlreadyExists);
    }

    private void updateSubmitEnabled() {
        String email = emailText.getText().toString();
        String password = passwordText.getText().toString();
        String name = nameText.getText().toString();
        // Email and password are always required. The name is required only in sign-up mode when
        // the name experiment is enabled.
        loginButton.setEnabled(!email.isEmpty() && !password.isEmpty() && (signInMode || !isNameFieldEnabled() || !name.isEmpty()));
    }

    private void setupFacebookLogin() {
        final LoginButton loginButton = findViewById(R.id.fb_login_button);
        loginButton.setPermissions("public_profile", "email");
        loginButton.registerCallback(facebookCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                SocialLoginUser socialLoginUser = new SocialLoginUser(Type.FACEBOOK,
                        UserProfileType.FACEBOOK_USER, null, null, null, null,
                        loginResult.getAccessToken().getToken(), false);
                startSocialLogin(socialLoginUser);
                showProgress();
            }

            @Override
            public void onCancel() {
                socialClickable = true;
                if (analytics != null) {
                    analytics.recordLoginFailure(UserProfileType.FACEBOOK_USER.name(), "User Cancelled", true);
                }
            }

            @Override
            public void onError(@NonNull FacebookException exception) {
                socialClickable = true;
                if (analytics != null) {
                    analytics.recordLoginFailure(UserProfileType.FACEBOOK_USER.name(), exception.toString());
                }
            }
        });

        ((ImageView) findViewById(R.id.iv_facebook_login)).setOnClickListener(v -> onFacebookLoginClick(loginButton, v));
    }

    private void requestFacebookProfile(final SocialLoginUser socialLoginUser, final Profile loginProfile,
                                        final String sessionToken, final String refreshToken) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                (object, response) -> handleFacebookGraphResponse(socialLoginUser, loginProfile, sessionToken,
                        refreshToken, object, response));
        Bundle parameters = new Bundle();
        // Only these three fields are requested, and handleFacebookGraphResponse reads exactly
        // these keys.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void signInWithGoogleCredential(@NonNull final String tokenId, final String accessToken) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(tokenId, null))
                .addOnCompleteListener(task -> handleFirebaseResult(mAuth, accessToken, task));
    }

    private void showSignInMode() {
        logScreenEvent("", "");

        updateSubmitEnabled();
        nameLayout.setVisibility(View.GONE);
        passwordText.setHint(R.string.enter_your_password);
        closeButton.setVisibility(View.GONE);
        emailText.requestFocus();
        forgotPasswordText.setVisibility(View.VISIBLE);
        forgotPasswordText.setOnClickListener(v -> onForgotPasswordClick(v));
        // The sign-in flag is cleared the first time sign-in mode is shown.
        if (userSession != null && userSession.hasSignInFlag()) {
            userSession.clearSignInFlag();
        }
        linkSignInUpDescText.setText(getString(R.string.no_elsa_account));
        linkSignInUpText.setText(getString(R.string.signup_button_text));
        signInUpDescription.setText(getResources().getString(R.string.log_in_to_elsa));
        loginButton.setText(getResources().getString(R.string.login_title));
        orSignInWithText.setText(R.string.or_sign_in_with);
        loginButton.setOnClickListener(v -> onSignInClick(v));
    }

    private void submitEmailLogin(final Preference session,
                                  @Nullable String token) {
        if (!NetworkUtils.isNetworkAvailable()) {
            resetLoadingState();
            return;
        }

        // This flag is set only when the request is actually sent. onSignInClick ignores taps
        // while it is set, and onResume clears it again.
        loginInProgress = true;
        UserServerClientInterface service = UserServerClientConfig.getUserServerInterface();
        LoginBody body = new LoginBody(emailText.getText().toString(),
                passwordText.getText().toString(), GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId());
        Call<LoginResult> call = StringUtils.isNullOrEmpty(token) ? service.login(body)
                : service.loginWithToken(body, token);
        call.enqueue(new CustomCallback<LoginResult>() {
            @Override
            public void failure(Call<LoginResult> call, Throwable t) {
                RetrofitUtils.showFailureToast(t);
                if (analytics != null) {
                    analytics.recordLoginFailure(UserProfileType.EMAIL_USER.name(), "");
                }
                resetLoadingState();
                loginInProgress = false;
            }

            @Override
            public void response(Call<LoginResult> call, Response<LoginResult> response) {
                // A successful response without a profile is handled as a failed login.
                if (response.isSuccessful() && response.body().getProfile() != null) {
                    LoginResult loginResult = response.body();
                    Profile loginProfile = loginResult.getProfile();
                    UserCacheCleaner.cleanUserCacheData(loginProfile != null ? loginProfile.getUserId() : "", session, true);
                    LearningProfile learningProfile = storeLearningProfile(loginProfile);
                    UserProfile userProfile = new UserProfile(loginProfile.getUserId(),
                            loginProfile.getUsername(),
                            loginProfile.getNativeLanguage(),
                            loginProfile.getNativeScore(),
                            loginProfile.isFinishOnboard(),
                            loginProfile.isImportedFromParse(), loginProfile.getFreeTrial(),
                            loginProfile.getNativeStrictness(),
                            loginProfile.getAcceptNotifications(), loginProfile.getAcceptEmails(),
                            emailText.getText().toString(), UserProfileType.EMAIL_USER,
                            loginProfile.isReferral(), loginProfile.getReferredBy(),
                            loginProfile.getLocation(),
                            loginProfile.isBootstrap(), loginProfile.getRegistrationDate(),
                            learningProfile.getSelfProficiency(),
                            learningProfile.getLearningCommitment(),
                            learningProfile.getLearningPurpose(), loginProfile.isMiniProgram(),
                            loginProfile.getDailyReminder(), loginProfile.getOrganizations(),
                            loginProfile.isFinishOnboardOnWeb(), loginProfile.getCompetitiveMode(),
                            loginProfile.getPhoneNumber(), loginProfile.getDisplayLanguage(),
                            loginProfile.getGptConsent(), loginProfile.getEarlyAccess());
                    session.updateUserProfile(userProfile);
                    syncOrganizations(loginProfile.getUserId(), loginProfile.getOrganizations());
                    UserSessionInfo user = new UserSessionInfo(true, loginResult.getSessionToken(),
                            loginResult.getRefreshToken(),
                            System.currentTimeMillis());
                    session.setUserSessionInfo(user);
                    loginInProgress = false;
                    resetLoadingState();
                    // The launcher counts the user as signed in by the Parse user.
                    ParseAccount.logIn(body.getEmail(), body.getPassword(), () -> {
                        if (onboardingHelper != null) {
                            onboardingHelper.start(false, userProfile);
                        }
                    });
                } else {
                    if (analytics != null) {
                        analytics.recordLoginFailure(UserProfileType.EMAIL_USER.name(), String.valueOf(response.code()));
                    }
                    // The blocked dialog is shown for 403, 429 and 451. handleErrorCode below also
                    // runs for these codes.
                    if (response.code() == 403 || response.code() == 429
                            || response.code() == 451) {
                        AlertUtils.showLoginBlockedDialog(SignInSignUpScreenActivity.this,
                                getResources().getString(response.code() == 429 ?
                                        R.string.too_many_attempts_message :
                                        R.string.user_block_message),
                                getResources().getString(R.string.ok),
                                response.body(), response.code(), response.code() == 429);
                    }
                    resetLoadingState();
                    RetrofitUtils.showUserServerError(response.code(), false);
                }

                loginInProgress = false;
            }
        });
    }

    private void showSignUpMode() {
        logScreenEvent("", "");

        updateSubmitEnabled();
        if (isNameFieldEnabled()) {
            nameLayout.setVisibility(View.VISIBLE);
            nameText.requestFocus();
        } else {
            nameLayout.setVisibility(View.GONE);
        }
        passwordText.setHint(R.string.choose_password);
        forgotPasswordText.setVisibility(View.GONE);
        linkSignInUpDescText.setText(getString(R.string.already_an_elsa_user));
        linkSignInUpText.setText(getString(R.string.login_title));
        orSignInWithText.setText(R.string.or_sign_up_with);
        signInUpDescription.setText(getResources().getString(R.string.create_account_to_save_progress));
        if (signUpAfterPurchase || forceSignUp) {
            signInUpDescription.setText(getString(R.string.create_account_to_save_progress_and_subscription));
            // After a purchase or a forced sign-up, the back button shows a close icon and the
            // separate close button is hidden.
            backButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.close_icon_white_selector));
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        loginButton.setText(getResources().getString(R.string.signup_button_text));
        OnBoardingUserStatus settings = userSession.getOnBoardingUserStatus();
        String nativeLanguage = settings.getNativeLanguage();
        // An intent extra overrides the stored native speaker percentage. The stored value is used
        // only when the extra is absent.
        float nativeSpeakerPercentage = getIntent().
                getFloatExtra("on.boarding.game.native.speaker.percentage", settings.getNativeSpeakerPercentage());
        passwordText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(nativeLanguage, nativeSpeakerPercentage,
                v, actionId, event));
        loginButton.setOnClickListener(v -> onSignUpClick(nativeLanguage, nativeSpeakerPercentage, v));
    }

    private void handleFirebaseUser(@NonNull FirebaseUser user, final String accessToken) {
        // Passing true forces a fresh id token instead of a cached one.
        user.getIdToken(true)
                .addOnCompleteListener(task -> handleGoogleTokenResult(user, accessToken, task));
    }

    private String errorMessageForCode(String errorCode) {
        switch (errorCode) {
            case "001.001.001":
                return getString(R.string.login_error_already_logged_in_with_email);
            case "001.001.002":
                return getString(R.string.login_error_already_logged_in_with_facebook);
            case "001.001.003":
                return getString(R.string.login_error_already_logged_in_with_google);
            case "001.001.004":
                return getString(R.string.login_error_already_logged_in_with_apple);
            default:
                return getString(R.string.something_went_wrong);
        }
    }

    private LearningProfile storeLearningProfile(Profile profile) {
        // Missing values are stored as -1 for numbers and "" for the purpose. submitRegistration
        // checks for these same values, so they must stay in step.
        Integer selfProficiency = profile != null && profile.getSelfProficiency() != null ? profile.getSelfProficiency() : -1;
        Integer learningCommitment = profile != null && profile.getLearningCommitment() != null ? profile.getLearningCommitment() : -1;
        String learningPurpose = profile != null && profile.getLearningPurpose() != null ? profile.getLearningPurpose() : "";
        if (userSession != null) {
            userSession.setSelfDeclaredProficiencyLevel(selfProficiency);
            userSession.setLearningCommitment(learningCommitment);
            // The daily goal is set from the same value as the learning commitment.
            userSession.setDailyGoal(learningCommitment);
            userSession.setLearningPurpose(learningPurpose);
            // The sync time is stamped only in sign-up mode. A sign-in keeps the previously stored
            // time.
            if (!signInMode) {
                userSession.setLearningProfileSyncTime(System.currentTimeMillis());
            }
        }

        return new LearningProfile(selfProficiency, learningCommitment, learningPurpose);
    }

    private String getLocationCode() {
        BranchReferralDLInfo locationInfo = userSession != null ? userSession.getBranchReferralInfo() : null;
        return locationInfo != null ? locationInfo.getReferralId() : null;
    }

    private String getNameInput(EditText nameText, EditText emailText) {
        // When the name field is hidden, a name is derived from the email so registration always
        // carries one.
        return isNameFieldEnabled() ? nameText.getText().toString().trim()
                : StringUtils.nameFromEmail(emailText.getText().toString());
    }

    private void resetLoadingState() {
        if (!isActivityClosed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        socialClickable = true;
    }

    private void setupGoogleLogin() {
        ImageView googleLoginButton = findViewById(R.id.iv_google_login);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // A remote config flag can hide the Google button. The sign-in client is then never built
        // and no click listener is set.
        if (remoteConfig != null && remoteConfig.getBoolean("google_login_disabled")) {
            googleLoginButton.setVisibility(View.GONE);
            return;
        }

        // The web client id follows the build environment. PROD uses the production id and every
        // other environment uses the dev id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppConfig.APP_ENV_MODE == AppEnvMode.PROD ? ClientIds.PROD_WEB_CLIENT_ID : ClientIds.DEV_WEB_CLIENT_ID)
                .requestEmail()
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleLoginButton.setOnClickListener(v -> onGoogleLoginClick(googleSignInClient, v));
    }

    private void onNameFocusChange(View v, boolean hasFocus) {
        if (!StringUtils.isNullOrEmpty(nameText.getText().toString())) {
            FormValidator.checkName(this, nameText, false);
        }
        if (hasFocus) {
            logScreenEvent("Textfield", "Edit Name");
        }
    }

    private void onEmailFocusChange(View v, boolean hasFocus) {
        if (!StringUtils.isNullOrEmpty(emailText.getText().toString())) {
            setEmailValidIcon(FormValidator.isValidEmail(emailText.getText().toString()));
        }
        if (hasFocus) {
            logScreenEvent("Textfield", "Edit Email");
        }
    }

    private void onPasswordFocusChange(View v, boolean hasFocus) {
        String password = passwordText.getText().toString();
        if ((!StringUtils.isNullOrEmpty(password)) && !FormValidator.isValidPassword(password)) {
            passwordText.setError(getString(R.string.password_validator));
        }
        if (hasFocus) {
            logScreenEvent("Textfield", "Edit Password");
        }
    }

    private void onProfileReady(boolean socialProfileAlreadyExists, UserProfile profile,
                                boolean showContinueOnboardingFlow, boolean showProgress) {
        // FTUE is notified only for new accounts. The username is passed when a profile exists.
        if (fromFtue && !socialProfileAlreadyExists) {
            socialAuthHelper.onFtueSignUpDone(startedFreeTrial, true, profile != null ? profile.getUsername() : null);
        }

        // Existing accounts that asked to continue onboarding go to the onboarding helper. Every
        // other case navigates on with the lesson, module and location from the intent.
        if (socialProfileAlreadyExists && showContinueOnboardingFlow) {
            if (onboardingHelper != null) {
                onboardingHelper.start(true, profile);
            }
        } else {
            socialAuthHelper.login(profile, upgradeToPro);
        }
    }

    private void onFacebookLoginClick(LoginButton loginButton, View v) {
        // socialClickable blocks parallel social logins. It is restored by resetLoadingState and
        // by Facebook cancel or error.
        if (NetworkUtils.isNetworkAvailable() && socialClickable) {
            socialClickable = false;
            AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
            // A current, unexpired Facebook token is reused directly, which skips the Facebook
            // login UI.
            if (facebookAccessToken != null && !facebookAccessToken.isExpired()) {
                startSocialLogin(new SocialLoginUser(Type.FACEBOOK,
                        UserProfileType.FACEBOOK_USER, null, null, null, null,
                        facebookAccessToken.getToken(), false));
                showProgress();
            } else {
                loginButton.performClick();
            }

            logScreenEvent("Button", signInMode ? "Sign In With Facebook" : "Sign Up With Facebook");
        }
    }

    private void handleFacebookGraphResponse(SocialLoginUser socialLoginUser, Profile loginProfile,
                                             String sessionToken, String refreshToken,
                                             JSONObject object, GraphResponse response) {
        if (object != null) {
            try {
                // isNull guards each key, so a missing or JSON-null field becomes Java null
                // instead of the string "null".
                String fbId = object.isNull("id") ? null : object.getString("id");
                String fbName = object.isNull("name") ? null : object.getString("name");
                String fbEmail = object.isNull("email") ? null : object.getString("email");
                // Without a Facebook id the photo URL is the empty string, not null.
                String fbProfileImageUrl = fbId != null ? "https://graph.facebook.com/" + fbId
                        + "/picture?type=large" : "";

                socialLoginUser.setSocialId(fbId);
                socialLoginUser.setName(fbName);
                socialLoginUser.setEmail(fbEmail);
                socialLoginUser.setPhotoUrl(fbProfileImageUrl);

                storeSocialUser(socialLoginUser, loginProfile, sessionToken, refreshToken);
            } catch (JSONException e) {
                resetLoadingState();
                AlertUtils.showErrorToast(getString(R.string.something_went_wrong));
            }
        } else if (response != null && response.getError() != null) {
            resetLoadingState();
            AlertUtils.showErrorToast(getString(R.string.something_went_wrong));
        }
    }

    private void handleFirebaseResult(FirebaseAuth mAuth, final String accessToken,
                                      Task<?> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                handleFirebaseUser(user, accessToken);
            } else {
                resetLoadingState();
                analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), "Firebase user is null");
            }
        } else {
            resetLoadingState();
            analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), "Sign in failed with Firebase auth");
        }
    }

    private void onForgotPasswordClick(View v) {
        new PasswordRecoveryHelper(this, false).showPasswordRecoveryBox(forgotPasswordText);
        logScreenEvent("Button", "Forgot Password");
    }

    private void onSignInClick(View v) {
        if (!loginInProgress) {
            String email = emailText.getText().toString();
            String password = passwordText.getText().toString();
            if (!FormValidator.isValidEmail(email)) {
                setEmailValidIcon(false);
                return;
            }

            setEmailValidIcon(true);
            if (!FormValidator.isValidPassword(password)) {
                AlertUtils.showToast(getString(R.string.password_validator));
                return;
            }

            if (NetworkUtils.isNetworkAvailable()) {
                showProgress();

                if (requestHelper == null) {
                    submitEmailLogin(userSession, "");
                } else {
                    requestHelper.requestToken(AUTO_REGISTER_URL, this, new RequestTokenHelper.TokenCallback() {
                        @Override
                        public void onToken(String token) {
                            submitEmailLogin(userSession, token);
                        }

                        @Override
                        public void onFailure() {
                            submitEmailLogin(userSession, "");
                        }
                    });
                }
            }

            logScreenEvent("Button", "Sign In");
        }
    }

    private void onSignUpClick(String nativeLanguage, float nativeSpeakerPercentage, View v) {
        attemptSignUp(nameText, emailText, passwordText, nativeLanguage, nativeSpeakerPercentage,
                upgradeToPro);
        logScreenEvent("Button", "Sign Up");
    }

    private boolean onEditorAction(String nativeLanguage, float nativeSpeakerPercentage,
                                   TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptSignUp(nameText, emailText, passwordText, nativeLanguage, nativeSpeakerPercentage,
                    upgradeToPro);
        }
        // Returning false lets the keyboard's default Done handling continue after sign-up starts.
        return false;
    }

    private void handleGoogleTokenResult(FirebaseUser user, final String accessToken, Task<GetTokenResult> task) {
        // A failed task and a missing token are both treated as failure, before the result is used
        // below.
        if (!task.isSuccessful() || task.getResult().getToken() == null) {
            resetLoadingState();
            analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), "Failed to get id token from Firebase");
            return;
        }

        String googleIdToken = task.getResult().getToken();
        if (userSession != null) {
            userSession.setGoogleIdToken(googleIdToken);
        }

        // A null or empty Firebase email is sent as "".
        String email = StringUtils.isNullOrEmpty(user.getEmail()) ? "" : user.getEmail();
        String name = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";

        SocialLoginUser googleLoginUser = new SocialLoginUser(Type.GOOGLE,
                UserProfileType.GOOGLE_PLUS_USER, accessToken, email, user.getDisplayName(), name, googleIdToken, false);
        startSocialLogin(googleLoginUser);
    }

    ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                handleGoogleSignInResult(result);
            }
    );

    private void onGoogleLoginClick(GoogleSignInClient googleSignInClient, View v) {
        if (NetworkUtils.isNetworkAvailable() && socialClickable) {
            socialClickable = false;
            Intent signInIntent = googleSignInClient.getSignInIntent();
            googleSignInLauncher.launch(signInIntent);
            showProgress();
            logScreenEvent("Button", signInMode ? "Sign In With Google" : "Sign Up With Google");
        }
    }

    private void handleGoogleSignInResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed. That is caught below
                // and logged as a login error.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // An empty Google token stops the flow here and resets loading, so no Firebase
                // call is made.
                if (!StringUtils.isNullOrEmpty(account.getIdToken())) {
                    signInWithGoogleCredential(account.getIdToken(), account.getId());
                } else {
                    resetLoadingState();
                    analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), "Empty Token from Google", true);
                }
            } catch (ApiException e) {
                resetLoadingState();
                analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), e.getMessage(), true);
            }
        } else {
            resetLoadingState();
            analytics.recordLoginFailure(UserProfileType.GOOGLE_PLUS_USER.name(), "Result not OK");
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
        logScreenEvent("Button", "Back");
    }

    private void onPasswordToggleClick(View v) {
        togglePasswordVisibility();
    }

    private void onCloseClick(View v) {
        closeScreen();
    }

    private void onModeToggleClick(View v) {
        // The event is logged before the flip, so it carries the mode the user is leaving.
        if (signInMode) {
            logScreenEvent("Button", "Sign Up");
            signInMode = false;
            showSignUpMode();
        } else {
            logScreenEvent("Button", "Sign In");
            signInMode = true;
            showSignInMode();
        }
    }

    private Boolean onSpanClicked(String spanName) {
        if (spanName.equals("Terms")) {
            logScreenEvent("Button", "Terms");
        }

        if (spanName.equals("Privacy Policy")) {
            logScreenEvent("Button", "Privacy Policy");
        }

        // Every span click reports itself as handled, including names other than Terms and Privacy
        // Policy.
        return true;
    }

    private boolean onTermsTouch(View v, MotionEvent event) {
        // The touch counts as consumed only when the link handler returns exactly TRUE. A null
        // return is treated as not handled.
        return Boolean.TRUE.equals(linkClickHandler.handleLinkTouch((TextView) v, event, this,
                spanName -> onSpanClicked(spanName)));
    }

    private void performEmailLogin(final String email, final String password, final boolean upgradeToPro, @Nullable String token) {
        UserServerClientInterface service = UserServerClientConfig.getUserServerInterface();
        LoginBody body = new LoginBody(email, password, GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId());
        Call<LoginResult> call = StringUtils.isNullOrEmpty(token) ? service.login(body)
                : service.loginWithToken(body, token);
        call.enqueue(new CustomCallback<LoginResult>() {
            @Override
            public void failure(Call<LoginResult> call, Throwable t) {
                // A transport failure first rechecks the network and then offers retry.
                NetworkUtils.isNetworkAvailable(true);
                showLoginFailureDialog(email, password, upgradeToPro, false);
            }

            @Override
            public void response(Call<LoginResult> call, Response<LoginResult> response) {
                // HTTP status code in the range 200-299, with a profile; without one the login fails
                if (response.isSuccessful() && response.body().getProfile() != null) {
                    // With no user session, a successful response is dropped and nothing further
                    // happens.
                    if (userSession != null) {
                        LoginResult loginResult = response.body();
                        Profile loginProfile = loginResult.getProfile();
                        UserCacheCleaner.cleanUserCacheData(loginProfile != null ? loginProfile.getUserId() : "", userSession, true);
                        LearningProfile learningProfile = storeLearningProfile(loginProfile);
                        final UserProfile userProfile = new UserProfile(loginProfile.getUserId(),
                                loginProfile.getUsername(), loginProfile.getNativeLanguage(),
                                loginProfile.getNativeScore(),
                                loginProfile.isFinishOnboard(), loginProfile.isImportedFromParse(),
                                loginProfile.getFreeTrial(), loginProfile.getNativeStrictness(),
                                loginProfile.getAcceptNotifications(),
                                loginProfile.getAcceptEmails(), email, UserProfileType.EMAIL_USER,
                                loginProfile.isReferral(), loginProfile.getReferredBy(),
                                loginProfile.getLocation(), loginProfile.isBootstrap(),
                                loginProfile.getRegistrationDate(),
                                learningProfile.getSelfProficiency(),
                                learningProfile.getLearningCommitment(), learningProfile.getLearningPurpose(),
                                loginProfile.isMiniProgram(), loginProfile.getDailyReminder(),
                                loginProfile.getOrganizations(), loginProfile.isFinishOnboardOnWeb(),
                                loginProfile.getCompetitiveMode(), loginProfile.getPhoneNumber(), loginProfile.getDisplayLanguage(),
                                loginProfile.getGptConsent(), loginProfile.getEarlyAccess());

                        userSession.updateUserProfile(userProfile);
                        syncOrganizations(loginProfile.getUserId(), loginProfile.getOrganizations());
                        if (analytics != null) {
                            analytics.recordLoginEvent(userProfile);
                        }
                        userSession.setUserSessionInfo(new UserSessionInfo(true, loginResult.getSessionToken(),
                                loginResult.getRefreshToken(), System.currentTimeMillis()));

                        // The cache is cleared before the user data sync starts, so the sync fills
                        // a clean cache.
                        UserCacheCleaner.resetUserProgress();

                        // Success and failure of the sync both lead to finishLogin. A failed sync
                        // never blocks login. The launcher counts the user as signed in by the Parse user.
                        ParseAccount.logIn(email, password, () ->
                        new UserStateHandler(SignInSignUpScreenActivity.this, userSession).fetchUserState(new UserStateHandler.UserStateCallBack() {
                            @Override
                            public void onSuccess(UserState userState) {
                                if (isActivityClosed()) {
                                    return;
                                }

                                resetLoadingState();
                                finishLogin(userProfile, upgradeToPro);
                            }

                            @Override
                            public void onFailure() {
                                if (isActivityClosed()) {
                                    return;
                                }

                                resetLoadingState();
                                finishLogin(userProfile, upgradeToPro);
                            }
                        }));
                    }
                } else if (response.code() == 403 || response.code() == 429
                        || response.code() == 451) {
                    resetLoadingState();
                    AlertUtils.showLoginBlockedDialog(SignInSignUpScreenActivity.this,
                            getResources().getString(response.code() == 429 ?
                                    R.string.too_many_attempts_message :
                                    R.string.user_block_message),
                            getResources().getString(R.string.ok),
                            response.body(), response.code(), response.code() == 429);
                } else {
                    // 401 and 404 are read as an account that already exists under a social login.
                    // Only this case offers the reset-password dialog. Every other code gets the
                    // plain retry dialog.
                    boolean userAlreadyExistsFromSocialLogin = response.code() == 401
                            || response.code() == 404;
                    showLoginFailureDialog(email, password, upgradeToPro, userAlreadyExistsFromSocialLogin);
                }
            }
        });
    }

    private void finishSocialLogin(SocialLoginUserProfile socialProfile, boolean socialProfileAlreadyExists) {
        // Social Login Done.
        resetLoadingState();
        // Login completion runs here only for accounts the server auto-registered during this
        // social login.
        if (!socialProfileAlreadyExists) {
            LoginCompletion.onLoginCompleted(this);
        }
        finishLoginFlow(socialProfile, socialProfileAlreadyExists, upgradeToPro, true);
    }

    private void finishLogin(UserProfile profile, boolean showContinueOnboardingFlow) {
        // Normal Login Done.
        LoginCompletion.onLoginCompleted(SignInSignUpScreenActivity.this);
        // signInMode fills the "already exists" slot. An email sign-in therefore skips the
        // new-account step in runAfterSync and can take the continue-onboarding path. A sign-up
        // completed by this auto-login does not.
        finishLoginFlow(profile, signInMode, showContinueOnboardingFlow, false);
    }

    private void closeScreen() {
        logScreenEvent("Button", "Close");

        // A user whose status is active just leaves the screen. Anyone else has their cache
        // cleared and a refresh flagged, and is then sent on with no profile.
        if (userSession != null && userSession.getUserSessionInfo() != null && userSession.getUserSessionInfo().isUserLoggedIn()) {
            finish();
        } else {
            UserCacheCleaner.resetUserProgress();
            new DataRefreshHelper().setRefreshNeeded(true);
            if (fromFtue) {
                // FTUE is told that sign-up did not finish, using false and a null username.
                socialAuthHelper.onFtueSignUpDone(startedFreeTrial, false, null);
            }
            socialAuthHelper.login();
        }
    }

    private void handleSocialLoginError(SocialLoginUser socialLoginUser, LoginResult result, int statusCode, String errorCode) {
        // For 404, the server's error code selects the message. Unknown codes fall back to the
        // generic "something went wrong" text.
        if (statusCode == 404) {
            String errorMessage = errorMessageForCode(errorCode);
            AlertUtils.showMessageDialog(this,
                    getString(R.string.warning), errorMessage, null);
        } else if (statusCode == 400) {
            AlertUtils.showMessageDialog(this,
                    getString(R.string.warning), getString(R.string.social_login_default_error), null);
            // After a 400, the Facebook session is dropped so the next tap starts a fresh Facebook
            // login instead of reusing the rejected token.
            if (socialLoginUser.getType() == Type.FACEBOOK) {
                LoginManager.getInstance().logOut();
            }
        } else if (statusCode == 403 || statusCode == 429
                || statusCode == 451) {
            AlertUtils.showLoginBlockedDialog(this,
                    getResources().getString(statusCode == 429 ?
                            R.string.too_many_attempts_message :
                            R.string.user_block_message),
                    getResources().getString(R.string.ok),
                    result, statusCode, statusCode == 429);
        } else {
            RetrofitUtils.showUserServerError(statusCode, false);
        }
        // Loading is reset after every branch, so the social buttons work again whatever the
        // status.
        resetLoadingState();
        if (analytics != null) {
            analytics.recordLoginFailure(socialLoginUser.getUserType().name(), String.valueOf(statusCode));
        }
    }

    private void handleLoginFailure(UserProfileType userType, Throwable t) {
        if (analytics != null) {
            analytics.recordLoginFailure(userType.name(), "");
        }
        RetrofitUtils.showFailureToast(t);
        resetLoadingState();
    }

    private void handleLoginResult(SocialLoginUser socialLoginUser, LoginResult result) {
        // Auto-registration is tracked as a sign-up and marked on the user, but only when
        // analytics is available. Without analytics, the flag stays false and the account is
        // treated as existing.
        if (result.isAutoRegisteredOnServer() && analytics != null) {
            socialLoginUser.setAutoRegistered(true);
            BranchReferralDLInfo locationInfo = new PostLoginHelper(this).createReferralInfo(result.getReferredBy(),
                    result.getReward());
            analytics.recordSignUpEvent(socialLoginUser.getUserType(), true, locationInfo);
        }
        // When the profile is missing, the user data is saved under an empty user id.
        UserCacheCleaner.cleanUserCacheData(result.getProfile() != null ? result.getProfile().getUserId() : "", userSession, true);

        // The Facebook user was built with null id, name and email. Those come from a Graph
        // request before the profile is stored. Other providers already carry them.
        if (socialLoginUser.getType() == Type.FACEBOOK) {
            requestFacebookProfile(socialLoginUser, result.getProfile(),
                    result.getSessionToken(), result.getRefreshToken());
        } else {
            storeSocialUser(socialLoginUser, result.getProfile(),
                    result.getSessionToken(), result.getRefreshToken());
        }
    }

    private void storeSocialUser(SocialLoginUser socialLoginUser, Profile loginProfile,
                                 String sessionToken, String refreshToken) {
        LearningProfile learningProfile = storeLearningProfile(loginProfile);
        // Create social profile.
        SocialLoginUserProfile socialProfile = new SocialLoginUserProfile(
                socialLoginUser.getUserType(), socialLoginUser.getSocialId(), socialLoginUser.getName(),
                socialLoginUser.getPhotoUrl(), loginProfile.getUserId(),
                loginProfile.getUsername(), loginProfile.getNativeLanguage(),
                loginProfile.getNativeScore(),
                loginProfile.isFinishOnboard(), loginProfile.isImportedFromParse(),
                loginProfile.getFreeTrial(), loginProfile.getNativeStrictness(),
                loginProfile.getAcceptNotifications(), loginProfile.getAcceptEmails(),
                socialLoginUser.getEmail(), loginProfile.isReferral(),
                loginProfile.getReferredBy(), loginProfile.getLocation(),
                loginProfile.isBootstrap(), loginProfile.getRegistrationDate(),
                learningProfile.getSelfProficiency(),
                learningProfile.getLearningCommitment(), learningProfile.getLearningPurpose(),
                loginProfile.isMiniProgram(), loginProfile.getDailyReminder(),
                loginProfile.getOrganizations(), loginProfile.isFinishOnboardOnWeb(),
                loginProfile.getCompetitiveMode(), loginProfile.getPhoneNumber(), loginProfile.getDisplayLanguage(),
                loginProfile.getGptConsent(), loginProfile.getEarlyAccess());

        syncOrganizations(loginProfile.getUserId(), loginProfile.getOrganizations());

        saveSocialProfile(socialProfile, sessionToken, refreshToken, socialLoginUser.isAutoRegistered());
    }

    public void fetchUserSettings(String userId) {
        Call<OrganizationSettings> apiService = OrganizationApiClient.Companion.getService().getSettings(userId);
        apiService.enqueue(new Callback<OrganizationSettings>() {
            @Override
            public void onResponse(@NonNull Call<OrganizationSettings> call,
                                   @NonNull Response<OrganizationSettings> response) {
                OrganizationSettings responseBody = response.body();
                // The org flag is updated only on a successful response with a body. A failed or
                // empty reply leaves the stored value as it was.
                if (response.isSuccessful() && responseBody != null)
                    GlobalContext.get(GlobalContext.PREFS)
                            .setOrgFeatureEnabled(Boolean.TRUE.equals(responseBody.getEnabled()));
            }

            @Override
            public void onFailure(@NonNull Call<OrganizationSettings> call, @NonNull Throwable t) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook LoginButton callback is delivered only if activity results reach the
        // callback manager.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // For request code 101, a long toast with the support-team message is shown, on top of the
        // normal result handling.
        if (requestCode == 101) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.support_team_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // This branch runs only when the screen opened in sign-up mode and the user then switched
        // to sign-in. Back returns to sign-up instead of leaving the screen. When forceSignUp is
        // set, none of these branches calls super, so back does nothing.
        if (signUpMode && signInMode) {
            signInMode = false;
            showSignUpMode();
        } else if (onboardingHelper != null && (webLanguageConfirmView.getVisibility() == View.VISIBLE
                || dailyReminderView.getVisibility() == View.VISIBLE)) {
            onboardingHelper.goBack();
        } else if (!forceSignUp) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set up front so that it is delivered on every exit from this screen.
        setResult(RESULT_OK, new Intent());

        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        userSession = GlobalContext.get(GlobalContext.PREFS);
        lessonId = getIntent().getStringExtra("lesson.id.key");
        moduleId = getIntent().getStringExtra("module.id.key");
        location = getIntent().getStringExtra("location");
        startedFreeTrial = getIntent().getBooleanExtra("started.free.trial", false);
        socialAuthHelper = new LoginHelper(this);
        linkClickHandler = new SignInEventHelper();
        upgradeToPro = getIntent().getBooleanExtra("upgrade.to.pro", false);
        requestHelper = new RequestTokenHelper();
        experiment = ExperimentHelper.getNameFieldExperiment();
        // The default mode depends on upgradeToPro. Without the extra, a normal launch opens in
        // sign-in, and an upgrade-to-pro launch opens in sign-up.
        signInMode = getIntent().getBooleanExtra("sign.in.screen.key", !upgradeToPro);
        signUpAfterPurchase = getIntent().getBooleanExtra("sign.up.after.purchase.key", false);
        forceSignUp = getIntent().getBooleanExtra("force.sign.up", false);
        fromFtue = StringUtils.equals(getIntent().
                getStringExtra("from.screen"), "FTUE");

        this.setContentView(R.layout.activity_signup_signin_screen);
        webLanguageConfirmView = findViewById(R.id.ll_web_language_confirm);
        dailyReminderView = findViewById(R.id.rl_daily_reminder);
        onboardingHelper = new OnboardingFlowHelper(this, socialAuthHelper, webLanguageConfirmView, upgradeToPro,
                lessonId, moduleId, location, dailyReminderView, startedFreeTrial);
        nameLayout = findViewById(R.id.ll_name_layout);
        nameText = findViewById(R.id.name_text);
        emailText = findViewById(R.id.email_text);
        passwordText = findViewById(R.id.password_text);
        loginButton = findViewById(R.id.user_login_button);
        termsText = findViewById(R.id.tc_description);
        termsText.setText(R.string.elsa_terms_and_policy);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        closeButton = findViewById(R.id.close_button);
        linkSignInUpText = findViewById(R.id.tv_link_sign_in_up);
        linkSignInUpDescText = findViewById(R.id.tv_link_sign_in_up_desc);
        backButton = findViewById(R.id.iv_back);
        // signUpMode records the mode the screen opened in and is never changed afterwards.
        // onBackPressed uses it to return to sign-up after the user switches to sign-in from
        // there.
        signUpMode = !signInMode;
        updateBackButton();
        backButton.setOnClickListener(v -> onBackClick(v));
        signInUpDescription = findViewById(R.id.sign_in_up_description);

        // Facebook Login.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
            FacebookSdk.setClientToken(BuildConfig.FACEBOOK_CLIENT_TOKEN);
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        facebookCallbackManager = CallbackManager.Factory.create();
        setupFacebookLogin();

        // Google Login.
        setupGoogleLogin();

        invalidEmailText = findViewById(R.id.tv_invalid_email);
        validEmailIcon = findViewById(R.id.iv_valid_email_icon);

        LinearLayout showHidePassword = findViewById(R.id.ll_show_hide_password);
        showHidePasswordIcon = findViewById(R.id.iv_show_hide_password);
        // This is called once at start-up to put the password field and the eye icon into a
        // matching state. The starting state comes from the field's initial transformation.
        togglePasswordVisibility();
        showHidePassword.setOnClickListener(v -> onPasswordToggleClick(v));

        // Close.
        closeButton.setOnClickListener(v -> onCloseClick(v));
        forgotPasswordText = findViewById(R.id.forgot_password_text);
        orSignInWithText = findViewById(R.id.tv_or_with);
        setupTermsTouch();

        attachTextWatchers();

        // When the screen opens in sign-in mode, the switch link is hidden. The user cannot move
        // to sign-up from here.
        if (signInMode) {
            linkSignInUpDescText.setVisibility(View.GONE);
            linkSignInUpText.setVisibility(View.GONE);
            showSignInMode();
        } else {
            showSignUpMode();
        }

        linkSignInUpText.setOnClickListener(v -> onModeToggleClick(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every exit reports RESULT_OK with an empty intent to whoever started this screen.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginInProgress = false;
    }
}
