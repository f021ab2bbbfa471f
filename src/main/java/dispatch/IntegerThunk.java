package dispatch;

import com.braze.managers.g0_2;
import com.braze.push.BrazeNotificationUtils;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import kotlin.jvm.functions.Function0;

/**
 * The Integer is passed as an object, so it may be null; this class does no unboxing itself.
 */
public final class IntegerThunk implements Function0 {
    public final int kind;
    public final Integer number;

    public IntegerThunk(Integer num, int i) {
        this.kind = i;
        this.number = num;
    }

    @Override
    public final Object invoke() {
        // Any kind from 4 up, or below 0, reaches the in-app message manager.
        switch (kind) {
            case 0:
                return g0_2.b(this.number);
            case 1:
                return BrazeNotificationUtils.w(this.number);
            case 2:
                return BrazeNotificationUtils.b(this.number);
            case 3:
                return BrazeNotificationUtils.j0(this.number);
            default:
                return BrazeInAppMessageManager.a0(this.number);
        }
    }
}
