package app.braze.calls;

import com.braze.BrazeUser;
import com.braze.brazeplugin.BrazePlugin;

import kotlin.jvm.functions.Function0;

/**
 * Argument-free dispatcher over BrazeUser, internal Braze helpers and BrazePlugin; selector 29 and
 * above, and negatives, call BrazePlugin.n.
 */
public final class BrazeNoArgCall implements Function0 {

    public final int selector;

    public BrazeNoArgCall(int selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeUser.R();

            case 1: return BrazeUser.Z();

            case 2: return BrazeUser.L();

            case 3: return BrazeUser.g();

            case 4: return BrazeUser.o();

            case 5: return BrazeUser.p();

            case 6: return BrazeUser.H();

            case 7: return BrazeUser.m();

            case 8: return BrazeUser.e();

            case 9: return BrazeUser.a();

            case 10: return BrazeUser.N();

            case 11: return BrazeUser.S();

            case 12: return BrazeUser.O();

            case 13: return BrazeUser.X();

            case 14: return BrazeUser.u();

            case 15: return BrazeUser.x();

            case 16: return BrazeUser.I();

            case 17: return com.braze.c_2.a();

            case 18: return com.braze.c_2.b();

            case 19: return BrazePlugin.c();

            case 20: return BrazePlugin.U();

            case 21: return BrazePlugin.W();

            case 22: return BrazePlugin.A();

            case 23: return BrazePlugin.B();

            case 24: return BrazePlugin.i0();

            case 25: return BrazePlugin.g();

            case 26: return BrazePlugin.d0();

            case 27: return BrazePlugin.R();

            case 28: return BrazePlugin.E();

            default: return BrazePlugin.n();
        }
    }
}
