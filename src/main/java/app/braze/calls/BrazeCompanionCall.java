package app.braze.calls;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.BrazeUser;

import kotlin.jvm.functions.Function0;

/**
 * Carries no data, only a selector choosing among argument-free calls on Braze.Companion, the
 * lifecycle listener and BrazeUser.
 */
public final class BrazeCompanionCall implements Function0 {

    public final int selector;

    public BrazeCompanionCall(int selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Cases 0 to 28 are explicit; every other selector reaches BrazeUser.F, so renumbering or
        // adding a case shifts which call an existing selector produces.
        switch (selector) {
            case 0: return Braze.Companion.v();

            case 1: return Braze.Companion.r();

            case 2: return Braze.Companion.g();

            case 3: return Braze.Companion.C();

            case 4: return Braze.Companion.o();

            case 5: return Braze.Companion.i();

            case 6: return Braze.Companion.d();

            case 7: return Braze.Companion.B();

            case 8: return Braze.Companion.x();

            case 9: return Braze.Companion.b();

            case 10: return Braze.Companion.D();

            case 11: return Braze.Companion.e();

            case 12: return Braze.Companion.m();

            case 13: return Braze.Companion.n();

            case 14: return Braze.Companion.f();

            case 15: return Braze.Companion.z();

            case 16: return Braze.Companion.t();

            case 17: return Braze.Companion.j();

            case 18: return Braze.Companion.A();

            case 19: return Braze.Companion.l();

            case 20: return Braze.Companion.q();

            case 21: return Braze.Companion.u();

            case 22: return Braze.Companion.a();

            case 23: return Braze.Companion.s();

            case 24: return Braze.Companion.w();

            case 25: return Braze.Companion.y();

            case 26: return BrazeActivityLifecycleCallbackListener.c();

            case 27: return BrazeActivityLifecycleCallbackListener.i();

            case 28: return BrazeUser.t();

            default: return BrazeUser.F();
        }
    }
}
