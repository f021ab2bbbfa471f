package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Pairs a Braze instance with a manager; opcode 0 calls M0 and every other value calls E.
 */
public final class BrazeManagerCall implements Function0 {
    public final Braze arg$braze;
    public final com.braze.managers.a_2 arg$manager;
    public final int $opcode;

    public BrazeManagerCall(Braze braze, com.braze.managers.a_2 manager, int opcode) {
        this.$opcode = opcode;
        this.arg$braze = braze;
        this.arg$manager = manager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$opcode) {
            case 0:
                return Braze.M0(this.arg$braze, this.arg$manager);
            default:
                return Braze.E(this.arg$braze, this.arg$manager);
        }
    }
}
