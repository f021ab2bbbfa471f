/*
 * Static navigation helpers. Most return to the lobby through a clear-top, single-top intent and
 * finish the caller. They may also ask the lobby to download contents again and pass a lesson,
 * module or location. The others open the lesson list for one module, or open the upgrade flow
 * after recording the button press. Every helper does nothing for a null activity.
 */
package us.brinonex.elsa.screens.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.home.InviteAFriendScreen;
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.utils.StringUtils;

public class ScreenTransitionUtils {

    /**
     * Every return home goes to this one target through getHomeIntent.
     */
    private static final Class<? extends Activity> HOME_SCREEN = ElsaLobbyScreen.class;

    public static void upgradeContentsAndMoveToHomeScreen(Activity activity) {
        // Defaults to no pro upgrade and no lesson, module or location extras.
        upgradeContentsAndMoveToHomeScreen(activity, false, null, null, null);
    }

    public static void upgradeContentsAndMoveToHomeScreen(Activity activity, boolean isUpgradedToPro,
                                                          String lessonId, String moduleId, String location) {
        if (activity == null) {
            return;
        }
        Intent intent = getHomeIntent(activity);
        // The receiving screen reads these plain string keys, so the same strings must be used on
        // both sides.
        intent.putExtra("re.download.app.contents", true);
        intent.putExtra("is.purchased.pro", isUpgradedToPro);
        // Empty ids are left out rather than sent as empty extras, so the home screen sees them as
        // absent.
        if (!StringUtils.isNullOrEmpty(lessonId)) {
            intent.putExtra("lesson.id.key", lessonId);
        }
        if (!StringUtils.isNullOrEmpty(moduleId)) {
            intent.putExtra("module.id.key", moduleId);
        }
        if (!StringUtils.isNullOrEmpty(location)) {
            intent.putExtra("location", location);
        }
        // The caller finishes after starting home, so back does not return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    public static void upgradeContentsAndMoveToInviteFriendScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = getHomeIntent(activity);
        intent.putExtra("re.download.app.contents", true);
        // startActivities puts the lobby below the invite screen, so leaving the invite screen
        // lands on the refreshed lobby.
        activity.startActivities(new Intent[]{intent, new Intent(activity, InviteAFriendScreen.class)});
        activity.finish();
    }

    public static void moveFromPLDaySummaryScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(getHomeIntent(activity));
        activity.finish();
    }

    public static void moveToLessonListToClaimSubmodule(Activity activity, LocalLesson lesson, Module module) {
        // Any null argument makes this do nothing. The caller is not finished, so back returns to
        // it.
        if (activity == null || lesson == null || module == null) {
            return;
        }
        Intent intent = new Intent(activity, LevelsScreenActivity.class);
        intent.putExtra("theme.id.key", module.getThemeId());
        intent.putExtra("lesson.id.key", lesson.getLessonId());
        intent.putExtra("module.id.key", module.getModuleId());
        ArrayList<String> moduleIds = new ArrayList<>();
        moduleIds.add(module.getModuleId());
        // The module list carries just this one module's id.
        intent.putStringArrayListExtra("modules.array.key", moduleIds);
        activity.startActivity(intent);
    }

    public static void onUpgradeButtonPress(Activity activity, String fromScreen) {
        onUpgradeButtonPress(activity, fromScreen, false);
    }

    public static void onUpgradeButtonPress(Activity activity, String fromScreen, boolean openSignInScreen) {
        if (activity == null) {
            return;
        }
        // The press is recorded before navigation, and only when a tracker is registered.
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("From", fromScreen);
            analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_BUTTON_PRESSED, params);
        }
        Intent intent;
        if (openSignInScreen) {
            intent = new Intent(activity, SignInSignUpScreenActivity.class);
            // The sign-in screen receives the upgrade flag and sign.in.screen.key set to false,
            // and reads both itself.
            intent.putExtra("upgrade.to.pro", true);
            intent.putExtra("sign.in.screen.key", false);
        } else {
            intent = new Intent(activity, UnlockElsaProScreen.class);
        }
        // Both targets receive the source screen. Unlike the home transitions, the caller stays
        // open.
        intent.putExtra("from.screen", fromScreen);
        activity.startActivity(intent);
    }

    private static Intent getHomeIntent(Activity activity) {
        Intent intent = new Intent(activity, HOME_SCREEN);
        // CLEAR_TOP closes the activities above an existing lobby. SINGLE_TOP then delivers the
        // intent to that instance through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
