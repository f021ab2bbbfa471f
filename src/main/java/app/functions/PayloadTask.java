package app.functions;

import com.braze.models.push.BrazeNotificationPayload;
import com.braze.push.BrazeNotificationFactory;
import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one of three payload-based calls as a Function0, so the call runs only when invoke() is
 * called.
 */
public final class PayloadTask implements Function0 {
    public final int selector;
    public final BrazeNotificationPayload payload;

    public PayloadTask(BrazeNotificationPayload brazeNotificationPayload, int i) {
        this.selector = i;
        this.payload = brazeNotificationPayload;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 and 1 pick the first two calls; every other value runs the push receiver
        // call.
        switch (selector) {
            case 0:
                return ((BrazeNotificationFactory.Companion) null).a(payload);
            case 1:
                return BrazeNotificationUtils.F(payload);
            default:
                return BrazePushReceiver.Companion.w(payload);
        }
    }
}
