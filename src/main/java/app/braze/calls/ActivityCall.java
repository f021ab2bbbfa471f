package app.braze.calls;

import android.app.Activity;
import android.content.Intent;

import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Binds an activity to one of several lifecycle or in-app message calls; selectors above 5 that
 * are not 6 or 7 use the last case.
 */
public final class ActivityCall implements Function0 {

    public final Activity activity;
    public final int selector;

    public ActivityCall(Activity activity, int selector) {
        super();
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeActivityLifecycleCallbackListener.b(this.activity);

            case 1: return BrazeActivityLifecycleCallbackListener.e(this.activity);

            case 2: return BrazeActivityLifecycleCallbackListener.d(this.activity);

            case 3: return BrazeActivityLifecycleCallbackListener.j(this.activity);

            case 4: return BrazeActivityLifecycleCallbackListener.f(this.activity);

            case 5: {
                // relaunches the app's own launcher activity on top of the task
                Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.getPackageName());
                if (launchIntent != null) {
                    // Clearing the package leaves the intent bound only by its component.
                    launchIntent.setPackage(null);
                }
                if (launchIntent != null) {
                    // setFlags replaces any flags already on the intent; CLEAR_TOP finishes
                    // activities above an existing instance instead of stacking a new one.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Skipped when no launch intent was found.
                if (launchIntent != null) {
                    this.activity.startActivity(launchIntent);
                }
                return Unit.INSTANCE;
            }

            case 6: return BrazeInAppMessageManager.c0(this.activity);

            case 7: return BrazeInAppMessageManager.I(this.activity);

            default: return BrazeInAppMessageManager.P(this.activity);
        }
    }
}
