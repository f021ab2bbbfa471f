package app.functions;

import android.os.Bundle;

import com.braze.push.BrazeNotificationActionUtils;
import com.braze.push.BrazePushReceiver;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one of two Bundle-based calls as a Function0, so the call runs only when invoke() is
 * called.
 */
public final class BundleTask implements Function0 {
    public final int selector;
    public final Bundle bundle;

    public BundleTask(Bundle bundle, int i) {
        this.selector = i;
        this.bundle = bundle;
    }

    @Override
    public final Object invoke() {
        // Selector 0 picks the notification action call; every other value, including negatives,
        // goes to the push receiver call.
        switch (selector) {
            case 0:
                return BrazeNotificationActionUtils.h(bundle);
            default:
                return BrazePushReceiver.Companion.r(bundle);
        }
    }
}
