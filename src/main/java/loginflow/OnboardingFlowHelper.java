/*
 * Holds the sign-in screen's two in-place step views and its login helper. start closes both steps
 * and then passes the profile and the upgrade flag to the helper's login. goBack only closes the
 * steps.
 */
package loginflow;

import android.view.View;

import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.login.LoginHelper;
import us.brinonex.elsa.user.UserProfile;

/**
 * The onboarding steps the sign-in screen can show in place (web language confirmation, daily
 * reminder) before it hands the signed-in user on.
 */
public class OnboardingFlowHelper {
    private final LoginHelper loginHelper;
    private final View webLanguageConfirmView;
    private final View dailyReminderView;
    private final boolean upgradeToPro;

    public OnboardingFlowHelper(ScreenBase screen, LoginHelper loginHelper, View webLanguageConfirmView,
                                boolean upgradeToPro, String lessonId, String moduleId, String location,
                                View dailyReminderView, boolean startedFreeTrial) {
        this.loginHelper = loginHelper;
        this.webLanguageConfirmView = webLanguageConfirmView;
        this.upgradeToPro = upgradeToPro;
        this.dailyReminderView = dailyReminderView;
    }

    /**
     * Closes the in-place steps and hands the signed-in user on.
     */
    public void start(boolean existingAccount, UserProfile userProfile) {
        // Both steps are hidden before login, whichever one was open, so neither stays over the
        // screen.
        webLanguageConfirmView.setVisibility(View.GONE);
        dailyReminderView.setVisibility(View.GONE);
        // The upgrade flag fixed at construction goes with every login from this helper.
        loginHelper.login(userProfile, upgradeToPro);
    }

    /**
     * Back from an in-place step returns to the sign-in form.
     */
    public void goBack() {
        webLanguageConfirmView.setVisibility(View.GONE);
        dailyReminderView.setVisibility(View.GONE);
    }
}
