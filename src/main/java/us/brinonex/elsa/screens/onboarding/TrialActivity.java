package us.brinonex.elsa.screens.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.brinonex.elsa.prefs.Preference;
import common.app.core.purchase.update.SubscriptionUpdateCallback;
import common.app.core.purchase.update.SubscriptionUpdater;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.notification.NotificationBuilder;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.login.LoginHelper;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Free-trial screen. In onboarding it leads on to sign-up or to the subscription offer. For
 * signed-in non-host users it may refresh subscription state, then opens the main flow.
 */
public class TrialActivity extends ScreenBase implements View.OnClickListener {

    /**
     * Defaults to the onboarding flow when no Preference is available.
     */
    private boolean signInScreenKey, isOnboardingFlow = true, skipRegister, redirectToD0;
    private String nativeLanguage;
    private float nativeSpeakerPercentage;
    private Preference userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Read the flags from the intent and the user state
        Intent intent = getIntent();

        userManager = GlobalContext.get(GlobalContext.PREFS);
        if (userManager != null) {
            // Logged-out users and host users both count as onboarding, so both are sent on to
            // sign-up or the subscription offer.
            isOnboardingFlow = !userManager.getUserSessionInfo().isUserLoggedIn()
                    || (userManager.getUserProfile() != null && userManager.getUserProfile().getUserType() == UserProfileType.HOST_USER);
            // Assumes getOnboardingGameResult() is non-null whenever a Preference exists.
            nativeLanguage = userManager.getOnboardingGameResult().getNativeLanguage();
            nativeSpeakerPercentage = userManager.getOnboardingGameResult().getNativeSpeakerPercentage();

        }

        if (intent != null) {
            signInScreenKey =
                    intent.getBooleanExtra("sign.in.screen.key", false);
            skipRegister =
                    intent.getBooleanExtra("skip.register", false);
            redirectToD0 =
                    intent.getBooleanExtra("redirect.to.d0", false);
        }
        int trialDays = SubscriptionUtils.getTrialDays();
        // A trial length of 0 skips this screen entirely. It routes on before any layout is set,
        // so no view is touched.
        if (trialDays == 0) {
            onContinueClicked();
            return;
        }

        setContentView(R.layout.activity_trial);
        TextView tvTitleFreeTrial = (TextView) findViewById(R.id.tvTitleFreeTrial);
        // The number is prepended to the string, for example 7 plus the suffix resource.
        tvTitleFreeTrial.setText(TextUtils.concat(trialDays + getString(R.string.days_free_trial)));

        TextView tvTitleFreeTrialDescription = (TextView) findViewById(R.id.tvTitleFreeTrialDescription);
        tvTitleFreeTrialDescription.setText(getString(R.string.trial_screen_description, SubscriptionUtils.getTrialDaysText()));

        Button btnAwesome = (Button) findViewById(R.id.btnAwesome);
        btnAwesome.setOnClickListener(this);

        TextView tvSignInTip = findViewById(R.id.login_message);
        // INVISIBLE keeps the tip's space in the layout, so the screen does not shift between
        // flows.
        tvSignInTip.setVisibility(isOnboardingFlow ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAwesome) {
            onContinueClicked();
        }
    }

    private void onContinueClicked() {
        // In onboarding, skip.register goes straight to the subscription offer; otherwise to
        // sign-in/sign-up with the onboarding results attached. The onboarding branch always
        // finishes this screen.
        if (isOnboardingFlow) {
            if (skipRegister) {
                Intent intent = new Intent(this, UnlockElsaProScreen.class);
                intent.putExtra("redirect.to.d0", redirectToD0);
                intent.putExtra("from.screen", getScreenName());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SignInSignUpScreenActivity.class);
                intent.putExtra("is.onboarding.game", true);
                intent.putExtra("sign.in.screen.key", signInScreenKey);
                intent.putExtra("redirect.to.d0", redirectToD0);
                intent.putExtra("user.native.language", nativeLanguage);
                intent.putExtra("on.boarding.game.native.speaker.percentage", nativeSpeakerPercentage);
                intent.putExtra("upgrade.to.pro", getIntent().getBooleanExtra("upgrade.to.pro", false));
                startActivity(intent);
            }

            finish();
        } else {
            UserProfile user = (userManager == null) ? null : userManager.getUserProfile();
            //Without a recorded free trial, check for a subscription update first
            if (user != null && user.getFreeTrial() == null) {
                checkForTrialUpdate();
            } else {
                navigateToMainScreen();
            }
        }
    }

    private void checkForTrialUpdate() {
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(TrialActivity.this, getString(R.string.checking_update));
        progressDialog.show();

        SubscriptionUpdater.checkForUpdate(new SubscriptionUpdateCallback() {
            @Override
            public void onSuccess() {
                //Update done, continue and hide progress dialog
                navigateToMainScreen();
                // Navigation starts before the dialog closes, so it stays up until the next screen
                // launches.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure() {
                //Update failed, offer a retry
                showUpdateFailedDialog(progressDialog);
            }
        });
    }

    /**
     * This screen is not finished here; a null Preference means nothing happens.
     */
    private void navigateToMainScreen() {
        //Remove notification
        NotificationBuilder.clearNotifications(this);
        //Continue to the next screen
        if (userManager != null) {
            UserProfile profile = userManager.getUserProfile();
            boolean upgradeToPro = getIntent().getBooleanExtra("upgrade.to.pro", false);
            new LoginHelper(this).login(profile, upgradeToPro);
        }
    }

    private void showUpdateFailedDialog(final CustomProgressDialog progressDialog) {
        // Closed before the alert so the two dialogs never stack. A retry creates a fresh progress
        // dialog.
        progressDialog.dismiss();
        //Dialog with options to try again or to continue
        AlertUtils.showRetryDialog(this, getString(R.string.request_failed), getString(R.string.request_free_failed_msg), new AlertUtils.DialogListener() {
            @Override
            public void onPositiveClick() {
                //Try update again on click
                checkForTrialUpdate();
            }

            @Override
            public void onNegativeClick() {
                navigateToMainScreen();
            }
        });
    }


    @Override
    public String getScreenName() {
        return "Elsa 7-Day Trial Screen";
    }
}
