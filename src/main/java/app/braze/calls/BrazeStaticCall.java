package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Argument-free dispatcher over Braze static calls; selectors from 29 on, and negatives, call
 * Braze.s0.
 */
public final class BrazeStaticCall implements Function0 {

    public final int selector;

    public BrazeStaticCall(int selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.D();

            case 1: return Braze.P1();

            case 2: return Braze.G();

            case 3: return Braze.l1();

            case 4: return Braze.H1();

            case 5: return Braze.A1();

            case 6: return Braze.T1();

            case 7: return Braze.B();

            case 8: return Braze.L1();

            case 9: return Braze.t1();

            case 10: return Braze.L();

            case 11: return Braze.A();

            case 12: return Braze.a0();

            case 13: return Braze.D0();

            case 14: return Braze.o0();

            case 15: return Braze.F1();

            case 16: return Braze.C();

            case 17: return Braze.S0();

            case 18: return Braze.a();

            case 19: return Braze.p();

            case 20: return Braze.g1();

            case 21: return Braze.w0();

            case 22: return Braze.G0();

            case 23: return Braze.s2();

            case 24: return Braze.l2();

            case 25: return Braze.c1();

            case 26: return Braze.m0();

            case 27: return Braze.P();

            case 28: return Braze.I0();

            default: return Braze.s0();
        }
    }
}
