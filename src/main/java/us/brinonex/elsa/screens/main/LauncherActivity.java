package us.brinonex.elsa.screens.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.notification.NotificationBuilder;
import us.brinonex.elsa.notification.GenericNotificationBuilder;
import us.brinonex.elsa.screens.login.ElsaIntroductionScreenActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

// Launcher activity for the app.
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start, not when the activity is restored.
        if (savedInstanceState == null) {
            // Initialize globals, if they're not yet initialized.
            if (GlobalContext.getContext() == null) {
                AppInitializer.initialize(LauncherActivity.this);
            }

            // Globals are initialized above, so the user manager is expected to be present here.
            UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();

            // Check if the user is signed-in.
            ParseUser user = ParseUser.getCurrentUser();
            if (user != null && userProfile != null && userProfile.getUserType() != null) {
                // Facebook users count as signed in only if the Parse user is still linked to
                // Facebook; every other user type needs just a Parse user and a profile type.
                boolean isUserAuthenticated = userProfile.getUserType() != UserProfileType.FACEBOOK_USER || ParseFacebookUtils.isLinked(user);
                startNextScreen(isUserAuthenticated);
            } else {
                startNextScreen(false);
            }
        }
    }

    private void startNextScreen(boolean isUserAuthenticated) {
        Intent introductionIntent = null;
        if (isUserAuthenticated) {
            introductionIntent = new Intent(LauncherActivity.this, ElsaLobbyScreen.class);
        } else {
            introductionIntent = new Intent(LauncherActivity.this, ElsaIntroductionScreenActivity.class);
        }

        // Request code 10 is matched in onActivityResult so this launcher finishes once the
        // started screen returns.
        startActivityForResult(introductionIntent, 10);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Schedule notifications only once the globals are initialized.
        if (GlobalContext.getContext() != null) {
            Preference userManager = GlobalContext.get(GlobalContext.PREFS);
            AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            if (analyticsTracker == null || userManager == null) {
                return;
            }

            if (userManager.isFreshInstall()) {
                GenericNotificationBuilder.setNotificationForFreshInstallation(getApplicationContext());
                NotificationBuilder notificationHelper = new NotificationBuilder(this);
                notificationHelper.reScheduleNotification(false);
                // Flush after scheduling so any events recorded so far are sent from this
                // short-lived activity.
                analyticsTracker.flush();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                finish();
                break;
        }
    }
}
