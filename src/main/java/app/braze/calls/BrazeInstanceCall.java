package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held Braze instance to one of twelve static calls; selector 11 and above reach h1.
 */
public final class BrazeInstanceCall implements Function0 {

    public final Braze instance;
    public final int selector;

    public BrazeInstanceCall(Braze instance, int selector) {
        super();
        this.selector = selector;
        this.instance = instance;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.n1(this.instance);

            case 1: return Braze.I(this.instance);

            case 2: return Braze.V1(this.instance);

            case 3: return Braze.l(this.instance);

            case 4: return Braze.Z1(this.instance);

            case 5: return Braze.O(this.instance);

            case 6: return Braze.Y0(this.instance);

            case 7: return Braze.s1(this.instance);

            case 8: return Braze.c0(this.instance);

            case 9: return Braze.b0(this.instance);

            case 10: return Braze.m(this.instance);

            default: return Braze.h1(this.instance);
        }
    }
}
