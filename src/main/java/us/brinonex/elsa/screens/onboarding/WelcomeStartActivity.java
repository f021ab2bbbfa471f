package us.brinonex.elsa.screens.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.notification.NotificationBuilder;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.iap.SubscriptionUtils;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.screens.login.LoginHelper;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Welcome screen for trial users. It is skipped when trials are off or the trial is still running.
 */
public class WelcomeStartActivity extends ScreenBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a Preference and profile exist; either one being null would fail here.
        final UserProfile profile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();

        int trialDays = SubscriptionUtils.getTrialDays();
        if (trialDays == 0) {
            //Remove notification
            NotificationBuilder.clearNotifications(this);
            //Continue to the next screen
            openNextScreen(profile);
            return;
        }

        // A positive difference is treated as a trial still running, which skips the welcome
        // screen.
        long trialEnd = SubscriptionUtils.isCurrentSubscriptionInTrialMode() ? SubscriptionUtils.getProDaysRemaining() : 0;
        if (trialEnd > 0) {
            openNextScreen(profile);
            return;
        }
        setContentView(R.layout.activity_elsa_welcome_start_using);
        //Remove notification
        NotificationBuilder.clearNotifications(this);

        Button btStartUsing = findViewById(R.id.bt_start_using_elsa);
        btStartUsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen(profile);
            }
        });
        TextView tvContent = findViewById(R.id.content_access_description);
        int trialD = trialDays;
        if (profile.isReferral()) {
            //Referred users get 7 extra days
            trialD += 7;
        }
        tvContent.setText(getString(R.string.welcome_start_using_content_1, String.valueOf(trialD)));
        TextView tvWelcome = findViewById(R.id.tv_welcome);
        String name = StringUtils.isNullOrEmpty(profile.getUsername()) ? profile.getEmail() : profile.getUsername();
        // Falls back to the email when there is no username, and appends "!", for example title +
        // "Ann!".
        tvWelcome.setText(getResources().getString(R.string.welcome_start_using_title) + name + '!');
    }

    @Override
    public void onBackPressed() {
        // Goes back to the launcher with an exit flag rather than to the previous screen.
        // CLEAR_TOP drops the screens above it.
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("app.exit.key", true);
        startActivity(intent);
        finish();
    }

    private void openNextScreen(UserProfile profile) {
        boolean upgradeToPro = getIntent().getBooleanExtra("upgrade.to.pro", false);
        new LoginHelper(this).login(profile, upgradeToPro);
    }

    @Override
    public String getScreenName() {
        return "Elsa Welcome Aboard Screen";
    }
}
