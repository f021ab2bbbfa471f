package app.braze.calls;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.j0_2;

import kotlin.jvm.functions.Function0;

/**
 * Wraps a single string argument for up to thirty different targets; the selector fixes the target
 * at construction.
 */
public final class BrazeUserStringCall implements Function0 {

    public final String value;
    public final int selector;

    public BrazeUserStringCall(String value, int selector) {
        super();
        this.selector = selector;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 28 map to one call each; every other value, including negatives and
        // anything above 29, reaches the default branch, so adding a target means inserting a new
        // case before it.
        switch (selector) {
            case 0: return Braze.L0(this.value);

            case 1: return BrazeUser.W(this.value);

            case 2: return BrazeUser.U(this.value);

            case 3: return BrazeUser.f(this.value);

            case 4: return BrazeUser.B(this.value);

            case 5: return BrazeUser.P(this.value);

            case 6: return BrazeUser.D(this.value);

            case 7: return BrazeUser.T(this.value);

            case 8: return BrazeUser.Q(this.value);

            case 9: return BrazeUser.w(this.value);

            case 10: return BrazeUser.q(this.value);

            case 11: return BrazeUser.c(this.value);

            case 12: return BrazeUser.M(this.value);

            case 13: return BrazeUser.n(this.value);

            case 14: return BrazeUser.V(this.value);

            case 15: return BrazeUser.l(this.value);

            case 16: return BrazeUser.z(this.value);

            case 17: return BrazeUser.E(this.value);

            case 18: return BrazeUser.s(this.value);

            case 19: return BrazeUser.d(this.value);

            case 20: return BrazeUser.v(this.value);

            case 21: return BrazeUser.K(this.value);

            case 22: return BrazeUser.h(this.value);

            case 23: return com.braze.g_2.a(this.value);

            case 24: return j0_2.a(this.value);

            case 25: return com.braze.communication.dust.h_2.a(this.value);

            case 26: return com.braze.communication.dust.i_2.a(this.value);

            case 27: return com.braze.communication.dust.i_2.b(this.value);

            case 28: return com.braze.communication.dust.i_2.c(this.value);

            default: return com.braze.communication.dust.i_2.d(this.value);
        }
    }
}
