package app.functions;

import com.braze.push.BrazeNotificationStyleFactory;
import com.braze.push.BrazeNotificationUtils;

import kotlin.jvm.functions.Function0;

/**
 * Holds only a selector, so each instance stands for one no-argument call that runs when invoke()
 * is called.
 */
public final class StyleFactoryTask implements Function0 {
    public final int selector;

    public StyleFactoryTask(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 9 go to the style factory companion and 10 to 28 go to the notification
        // utilities. Every value outside 0 to 28, including negatives, lands on the default
        // branch. A new call therefore needs its own case label, and the existing numbers must not
        // shift, because callers build instances with a fixed selector.
        switch (selector) {
            case 0:
                return ((BrazeNotificationStyleFactory.Companion) null).b();
            case 1:
                return ((BrazeNotificationStyleFactory.Companion) null).u();
            case 2:
                return ((BrazeNotificationStyleFactory.Companion) null).p();
            case 3:
                return ((BrazeNotificationStyleFactory.Companion) null).i();
            case 4:
                return ((BrazeNotificationStyleFactory.Companion) null).f();
            case 5:
                return ((BrazeNotificationStyleFactory.Companion) null).c();
            case 6:
                return ((BrazeNotificationStyleFactory.Companion) null).g();
            case 7:
                return ((BrazeNotificationStyleFactory.Companion) null).m();
            case 8:
                return ((BrazeNotificationStyleFactory.Companion) null).t();
            case 9:
                return ((BrazeNotificationStyleFactory.Companion) null).l();
            case 10:
                return BrazeNotificationUtils.u();
            case 11:
                return BrazeNotificationUtils.j();
            case 12:
                return BrazeNotificationUtils.M();
            case 13:
                return BrazeNotificationUtils.f();
            case 14:
                return BrazeNotificationUtils.p();
            case 15:
                return BrazeNotificationUtils.a0();
            case 16:
                return BrazeNotificationUtils.B();
            case 17:
                return BrazeNotificationUtils.z();
            case 18:
                return BrazeNotificationUtils.b0();
            case 19:
                return BrazeNotificationUtils.N();
            case 20:
                return BrazeNotificationUtils.Z();
            case 21:
                return BrazeNotificationUtils.S();
            case 22:
                return BrazeNotificationUtils.H();
            case 23:
                return BrazeNotificationUtils.m0();
            case 24:
                return BrazeNotificationUtils.D();
            case 25:
                return BrazeNotificationUtils.O();
            case 26:
                return BrazeNotificationUtils.L();
            case 27:
                return BrazeNotificationUtils.m();
            case 28:
                return BrazeNotificationUtils.g();
            default:
                return BrazeNotificationUtils.k0();
        }
    }
}
