package us.brinonex.elsa.screens.login;

import android.content.Intent;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserProfile;

/**
 * A class to handle the login specific stuff.
 */
public class LoginHelper {
    private final ScreenBase screen;

    public LoginHelper(ScreenBase screen) {
        this.screen = screen;
    }

    /**
     * Records a login event only when both a tracker and a profile are present, so the no-argument
     * login() never records one. The launcher is then started with the two flags as extras and
     * this screen is finished.
     */
    private void startLauncher(UserProfile userProfile, boolean proUpgrade, boolean redirectToD0) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);

        if (analyticsTracker != null && userProfile != null) {
            analyticsTracker.recordLoginEvent(userProfile);
        }

        Intent intent = new Intent(screen, LauncherActivity.class);
        // CLEAR_TOP removes activities above an existing launcher instance, so back does not
        // return to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("upgrade.to.pro", proUpgrade);
        intent.putExtra("redirect.to.d0", redirectToD0);
        screen.startActivity(intent);
        screen.finish();
    }

    public void login() {
        startLauncher(null, false, false);
    }

    public void login(UserProfile userProfile, boolean proUpgrade) {
        startLauncher(userProfile, proUpgrade, false);
    }

    public void login(UserProfile userProfile, boolean proUpgrade, boolean redirectToD0) {
        startLauncher(userProfile, proUpgrade, redirectToD0);
    }

    /**
     * Tells the first-day screen that opened the sign-up whether it finished, and under which
     * name.
     */
    public void onFtueSignUpDone(boolean startedFreeTrial, boolean signedUp, String username) {
        Intent result = new Intent();
        result.putExtra("started.free.trial", startedFreeTrial);
        result.putExtra("sign.up.done", signedUp);
        result.putExtra("user.name", username);
        screen.setResult(signedUp ? ScreenBase.RESULT_OK : ScreenBase.RESULT_CANCELED, result);
    }
}
