package dispatch;

import com.braze.events.BrazeUserChangeEvent;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held user change event to one of three helpers.
 */
public final class UserChangeThunk implements Function0 {
    public final BrazeUserChangeEvent event;
    public final int kind;

    public UserChangeThunk(BrazeUserChangeEvent brazeUserChangeEvent, int i) {
        this.kind = i;
        this.event = brazeUserChangeEvent;
    }

    @Override
    public final Object invoke() {
        // Kinds other than 0 and 1 go to the in-app message manager.
        switch (kind) {
            case 0:
                return com.braze.managers.j_2.a(this.event);
            case 1:
                return com.braze.managers.j_2.b(this.event);
            default:
                return BrazeInAppMessageManager.A(this.event);
        }
    }
}
