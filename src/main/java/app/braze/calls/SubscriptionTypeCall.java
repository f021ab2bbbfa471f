package app.braze.calls;

import com.braze.BrazeUser;
import com.braze.enums.NotificationSubscriptionType;

import kotlin.jvm.functions.Function0;

/**
 * Selector 0 calls BrazeUser.C with the subscription type; every other selector calls BrazeUser.A
 * with it.
 */
public final class SubscriptionTypeCall implements Function0 {

    public final NotificationSubscriptionType type;
    public final int selector;

    public SubscriptionTypeCall(NotificationSubscriptionType type, int selector) {
        super();
        this.selector = selector;
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeUser.C(this.type);

            default: return BrazeUser.A(this.type);
        }
    }
}
