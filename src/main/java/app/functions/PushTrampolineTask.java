package app.functions;

import com.braze.push.BrazePushReceiver;
import com.braze.push.NotificationTrampolineActivity;
import com.braze.push.support.HtmlUtils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import kotlin.jvm.functions.Function0;

/**
 * Holds only a selector that picks one of thirty no-argument calls across push, trampoline,
 * Crashlytics worker and request classes.
 */
public final class PushTrampolineTask implements Function0 {
    public final int selector;

    public PushTrampolineTask(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke() {
        // The ranges are 0 to 7 for the push receiver, 8 to 13 for the trampoline activity, 14 for
        // HTML utilities, 15 to 17 for Crashlytics workers and 18 to 28 for request helpers. Every
        // other selector runs the default branch.
        switch (selector) {
            case 0:
                return BrazePushReceiver.Companion.o();
            case 1:
                return BrazePushReceiver.Companion.a();
            case 2:
                return BrazePushReceiver.Companion.q();
            case 3:
                return BrazePushReceiver.Companion.v();
            case 4:
                return BrazePushReceiver.Companion.k();
            case 5:
                return BrazePushReceiver.Companion.c();
            case 6:
                return BrazePushReceiver.Companion.b();
            case 7:
                return BrazePushReceiver.Companion.x();
            case 8:
                return NotificationTrampolineActivity.a();
            case 9:
                return NotificationTrampolineActivity.c();
            case 10:
                return NotificationTrampolineActivity.g();
            case 11:
                return NotificationTrampolineActivity.f();
            case 12:
                return NotificationTrampolineActivity.e();
            case 13:
                return NotificationTrampolineActivity.b();
            case 14:
                return HtmlUtils.a();
            case 15:
                return CrashlyticsWorkers.Companion.c();
            case 16:
                return CrashlyticsWorkers.Companion.a();
            case 17:
                return CrashlyticsWorkers.Companion.b();
            case 18:
                return com.braze.requests.a_2.l();
            case 19:
                return com.braze.requests.a_2.m();
            case 20:
                return com.braze.requests.a_2.g();
            case 21:
                return com.braze.requests.b_2.d();
            case 22:
                return com.braze.requests.b_2.f();
            case 23:
                return com.braze.requests.b_2.g();
            case 24:
                return com.braze.requests.b_2.h();
            case 25:
                return com.braze.requests.b_2.i();
            case 26:
                return com.braze.requests.b_2.j();
            case 27:
                return com.braze.requests.b_2.k();
            case 28:
                return com.braze.requests.e_2.d();
            default:
                return com.braze.requests.e_2.b();
        }
    }
}
