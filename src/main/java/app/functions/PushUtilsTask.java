package app.functions;

import com.braze.push.BrazeNotificationUtils;
import com.braze.push.BrazePushReceiver;

import kotlin.jvm.functions.Function0;

/**
 * Holds only a selector that picks one of thirty no-argument calls, run when invoke() is called.
 */
public final class PushUtilsTask implements Function0 {
    public final int selector;

    public PushUtilsTask(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 24 go to the notification utilities and 25 to 28 to the push receiver
        // companion. Any other value, including negatives, runs the default branch. Keep existing
        // case numbers unchanged, because each selector is fixed when an instance is built.
        switch (selector) {
            case 0:
                return BrazeNotificationUtils.g0();
            case 1:
                return BrazeNotificationUtils.l();
            case 2:
                return BrazeNotificationUtils.o();
            case 3:
                return BrazeNotificationUtils.i0();
            case 4:
                return BrazeNotificationUtils.Q();
            case 5:
                return BrazeNotificationUtils.K();
            case 6:
                return BrazeNotificationUtils.G();
            case 7:
                return BrazeNotificationUtils.s();
            case 8:
                return BrazeNotificationUtils.q();
            case 9:
                return BrazeNotificationUtils.E();
            case 10:
                return BrazeNotificationUtils.n();
            case 11:
                return BrazeNotificationUtils.a();
            case 12:
                return BrazeNotificationUtils.c();
            case 13:
                return BrazeNotificationUtils.d0();
            case 14:
                return BrazeNotificationUtils.J();
            case 15:
                return BrazeNotificationUtils.v();
            case 16:
                return BrazeNotificationUtils.c0();
            case 17:
                return BrazeNotificationUtils.Y();
            case 18:
                return BrazeNotificationUtils.y();
            case 19:
                return BrazeNotificationUtils.e0();
            case 20:
                return BrazeNotificationUtils.i();
            case 21:
                return BrazeNotificationUtils.h0();
            case 22:
                return BrazeNotificationUtils.T();
            case 23:
                return BrazeNotificationUtils.X();
            case 24:
                return BrazeNotificationUtils.W();
            case 25:
                return BrazePushReceiver.Companion.f();
            case 26:
                return BrazePushReceiver.Companion.t();
            case 27:
                return BrazePushReceiver.Companion.i();
            case 28:
                return BrazePushReceiver.Companion.j();
            default:
                return BrazePushReceiver.Companion.m();
        }
    }
}
