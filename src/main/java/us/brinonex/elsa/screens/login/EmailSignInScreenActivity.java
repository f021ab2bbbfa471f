package us.brinonex.elsa.screens.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import us.brinonex.elsa.prefs.Preference;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.PasswordRecoverResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.global.GlobalContext;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import us.brinonex.elsa.retrofit.ErrorUtils;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FormValidator;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Email/password sign-in screen. Validates input, calls the login API, stores the returned profile
 * and session, then routes on through SignInNavigator. Also hosts the password recovery popup.
 */
public class EmailSignInScreenActivity extends ScreenBase {

    private LoginHelper signInNavigator;

    //Dialog to be displayed in the case of password recovery request
    private CustomProgressDialog progressDialog;

    //Dialog to be displayed while signing/logging in until the user is redirected to the appropriate screen
    private CustomProgressDialog signingInDialog;

    /**
     * Guard flags against double taps. Each is set just before its request is enqueued and cleared
     * in every callback path, so a missed reset would lock the button until onResume.
     */
    private boolean loginInProgress = false, recoveryInProgress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Show the support team message when request 101 returns
        if (requestCode == 101) {
            Toast.makeText(GlobalContext.getContext(), getResources().getString(R.string.support_team_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // The v3 layout is used only when remote config is loaded and enables it. A null config
        // falls back to the older layout, so both layouts must define the same view ids.
        setContentView((remoteConfig != null && remoteConfig.getBoolean("sign_in_v3_enabled")) ? R.layout.activity_email_sign_in_screen_v3 : R.layout.activity_email_sign_in_screen);
        final Preference userManager = GlobalContext.get(GlobalContext.PREFS);
        signInNavigator = new LoginHelper(this);

        //Email and password input text
        final EditText emailText = (EditText) findViewById(R.id.email_text);
        final EditText passwordText = (EditText) findViewById(R.id.password_text);

        progressDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.please_wait));
        signingInDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.signing_in));

        //Back button
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Return to the screen given by the onboarding router
                Intent intent = new Intent(EmailSignInScreenActivity.this, ElsaIntroductionScreenActivity.class);
                // CLEAR_TOP reuses the start screen if it is already in the back stack and drops
                // the screens above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //User login button

        Button userLoginButton = (Button) findViewById(R.id.user_login_button);
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If a sign in process is already running, exit
                if (loginInProgress) {
                    return;
                }

                String email = emailText.getText().toString();
                String password = passwordText.getText().toString();

                // Checks run cheapest first: email format, password rule, then network. Each
                // failure returns before loginInProgress is set, so no reset is needed on those
                // paths.
                if (!FormValidator.isValidEmail(email)) {
                    AlertUtils.showToast(getString(R.string.enter_valid_email));
                    return;
                }

                if (!FormValidator.isValidPassword(password)) {
                    AlertUtils.showToast(getString(R.string.password_validator));
                    return;
                }

                //Stop if there is no network connection
                if (!NetworkUtils.isNetworkAvailable()) {
                    // Returns without a message of its own. Any prompt has to come from
                    // NetworkUtils.
                    return;
                }

                //Make the request and get a new session token if credentials are correct
                loginInProgress = true;

                //Prompt user that account is signing in
                if (signingInDialog != null && !signingInDialog.isShowing()) {
                    signingInDialog.show();
                }

                //Initialize request body
                LoginBody loginBody = new LoginBody(emailText.getText().toString(),
                        passwordText.getText().toString(), GlobalContext.get(GlobalContext.DEVICE_CONFIG).getDeviceId());

                // Enqueued asynchronously; the callbacks below are the only place the flag and the
                // signing-in dialog are cleared.
                Call<LoginResult> loginResultCall = UserServerClientConfig.getUserServerInterface().login(loginBody);
                loginResultCall.enqueue(new RetrofitCallback<LoginResult>() {
                    @Override
                    public void handleResponse(Call<LoginResult> call, Response<LoginResult> loginResultResponse) {
                        //If successful with a profile, log in, else display an error
                        if (loginResultResponse.isSuccessful() && loginResultResponse.body().getProfile() != null) {
                            final LoginResult loginResult = loginResultResponse.body();
                            Profile profile = loginResult.getProfile();

                            // save user id
                            UserCacheCleaner.cleanUserCacheData(profile != null ? profile.getUserId() : "", userManager, true);

                            // store user self rating, learning commitment and purpose
                            int selfRating = profile != null && profile.getSelfProficiency() != null ? profile.getSelfProficiency() : -1;
                            int learningCommitment = profile != null && profile.getLearningCommitment() != null ? profile.getLearningCommitment() : -1;
                            String learningPurpose = profile != null && profile.getLearningPurpose() != null ? profile.getLearningPurpose() : "";
                            userManager.setSelfDeclaredProficiencyLevel(Integer.valueOf(selfRating));
                            userManager.setLearningCommitment(learningCommitment);
                            userManager.setLearningPurpose(learningPurpose);

                            // A response without a profile was sent to the error branch above.
                            UserProfile userProfile = new UserProfile(profile.getUserId(), profile.getUsername(), profile.getNativeLanguage(),
                                    profile.getNativeScore(), profile.isFinishOnboard(), profile.isImportedFromParse(), profile.getFreeTrial(),
                                    profile.getNativeStrictness(), profile.getAcceptNotifications(),
                                    profile.getAcceptEmails(), emailText.getText().toString(), UserProfileType.EMAIL_USER,
                                    profile.isReferral(), profile.getReferredBy(), profile.getLocation(), profile.isBootstrap(),
                                    profile.getRegistrationDate(), selfRating, learningCommitment, learningPurpose);

                            userManager.updateUserProfile(userProfile);
                            // The session is stamped with the local clock at the moment of saving.
                            userManager.setUserSessionInfo(new UserSessionInfo(true, loginResult.getSessionToken(), loginResult.getRefreshToken(), System.currentTimeMillis()));

                            // Cleared before navigating so the screen is usable again if the user
                            // comes back to it. SIGNING_IN_STATE is reset only on success.
                            loginInProgress = false;
                            GlobalContext.bind(GlobalContext.SIGNING_IN_STATE, false);

                            // The success path does not dismiss signingInDialog here; it stays up
                            // while SignInNavigator moves on.
                            // The launcher counts the user as signed in by the Parse user.
                            ParseAccount.logIn(email, password, () -> {
                                if(signInNavigator != null) {
                                    signInNavigator.login(userProfile, false);
                                }
                            });
                        } else {
                            // Response codes 403, 429 and 451 mean the user is blocked:
                            // display the block dialog to the user
                            if (loginResultResponse.code() == 403 ||
                                    loginResultResponse.code() == 429 ||
                                    loginResultResponse.code() == 451) {
                                //Dismiss signingInDialog
                                if (signingInDialog != null && signingInDialog.isShowing()) {
                                    signingInDialog.dismiss();
                                }
                                AlertUtils.showLoginBlockedDialog(EmailSignInScreenActivity.this,
                                        EmailSignInScreenActivity.this.getResources().getString(R.string.user_block_message),
                                        EmailSignInScreenActivity.this.getResources().getString(R.string.ok),
                                        loginResultResponse.body(), loginResultResponse.code(), loginResultResponse.code() == 429);
                            } else {

                                // Only failures outside the block codes are tracked, with the HTTP
                                // status as the reason.
                                if(GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).
                                            recordLoginFailure(UserProfileType.EMAIL_USER.name(), String.valueOf(loginResultResponse.code()));
                                }

                                //Dismiss signingInDialog
                                if (signingInDialog != null && signingInDialog.isShowing()) {
                                    signingInDialog.dismiss();
                                }
                                ErrorUtils.handleErrorCode(loginResultResponse.code(), false);
                            }
                        }

                        // Reached on every response path, including the success path, which
                        // already cleared it.
                        loginInProgress = false;
                    }

                    @Override
                    public void handleFailure(Call<LoginResult> call, Throwable t) {
                        ErrorUtils.handleNetworkError(t);
                        if(GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                            // A transport failure has no HTTP code, so an empty reason is tracked.
                            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordLoginFailure(UserProfileType.EMAIL_USER.name(), "");
                        }

                        //Dismiss signingInDialog
                        if (signingInDialog != null && signingInDialog.isShowing()) {
                            signingInDialog.dismiss();
                        }
                        loginInProgress = false;
                    }
                });

            }
        });

        //TextView for forgot password option
        final TextView forgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordRecoveryDialog(forgotPasswordText);
            }
        });
    }

    @Override
    protected void onResume() {
        // Clears a flag a pending login might have left set, so returning to the screen re-enables
        // the button. A response still in flight can then overlap a new tap.
        super.onResume();

        //Set sign in flag to false when user returns to this screen
        loginInProgress = false;
    }

    /**
     * Shows the recovery popup. The anchor's parent is passed only for layout params; attachToRoot
     * is false, so the view is not added to it.
     */
    private void showPasswordRecoveryDialog(TextView forgotPasswordText) {
        final Dialog dialog = new Dialog(this, R.style.Password_Dialog_No_Border);
        View dialogView = LayoutInflater.from(EmailSignInScreenActivity.this).inflate(R.layout.password_recovery_popup,
                (ViewGroup) forgotPasswordText.getParent(), false);

        //Email input for password recovery
        final EditText emailInputText = (EditText) dialogView.findViewById(R.id.email_input_text);

        Button sendButton = (Button) dialogView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If a recovery request is already running, exit
                if (recoveryInProgress) {
                    return;
                }

                final String email = emailInputText.getText().toString();

                if (!FormValidator.isValidEmail(email)) {
                    AlertUtils.showToast(getString(R.string.enter_valid_email));
                    return;
                }

                // checkNetwork(true) is used here, while login uses isNetworkAvailable.
                if (!NetworkUtils.isNetworkAvailable(true)) {
                    return;
                }

                //Make the request
                recoveryInProgress = true;
                progressDialog.show();

                Call<PasswordRecoverResult> call = UserServerClientConfig.getUserServerInterface().recoverPassword(email);
                call.enqueue(new RetrofitCallback<PasswordRecoverResult>() {
                    @Override
                    public void handleResponse(Call<PasswordRecoverResult> call, Response<PasswordRecoverResult> response) {
                        if (response.isSuccessful()) {
                            AlertUtils.showOkDialog(EmailSignInScreenActivity.this,
                                    getString(R.string.password_recovery_title),
                                    getString(R.string.email_sent_alert),
                                    null);
                            //Dismiss password popup
                            dialog.dismiss();
                        } else {
                            if (response.code() == 404) {
                                AlertUtils.showErrorToast(getString(R.string.no_registered_account_found));
                            } else if(response.code() == 403 ||
                                    response.code() == 429) {
                                AlertUtils.showUserBlockedDialog(EmailSignInScreenActivity.this,
                                        EmailSignInScreenActivity.this.getResources().getString(R.string.user_block_message),
                                        EmailSignInScreenActivity.this.getResources().getString(R.string.ok),
                                        email, response.code() == 429);
                            } else {
                                ErrorUtils.handleErrorCode(response.code(), false);
                            }

                            //Reset the input text field
                            emailInputText.setText("");
                        }

                        recoveryInProgress = false;
                        progressDialog.dismiss();
                    }

                    @Override
                    public void handleFailure(Call<PasswordRecoverResult> call, Throwable t) {
                        // Unlike handleResponse, this path checks progressDialog before
                        // dismissing.
                        recoveryInProgress = false;

                        //Reset the input text field
                        emailInputText.setText("");

                        ErrorUtils.handleNetworkError(t);

                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });

        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public String getScreenName() {
        return "Elsa Email Sign In Screen";
    }
}
