/*
 * Flushes the app's analytics tracker, when there is one, at the end of sign-in.
 */
package postlogin;

import android.app.Activity;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Last step of a finished sign-in: the events recorded while signing in are sent at once.
 */
public class LoginCompletion {

    public static void onLoginCompleted(Activity activity) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            analyticsTracker.flush();
        }
    }
}
