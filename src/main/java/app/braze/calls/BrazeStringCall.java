package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Binds a Braze instance and a string. Opcodes 0..2 choose K, x1 or N1, and anything else chooses
 * r1.
 */
public final class BrazeStringCall implements Function0 {
    public final Braze arg$braze;
    public final String arg$second;
    public final int $opcode;

    public BrazeStringCall(Braze braze, String value, int opcode) {
        this.$opcode = opcode;
        this.arg$braze = braze;
        this.arg$second = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Arguments are passed as given, with no null check on either.
        switch (this.$opcode) {
            case 0:
                return Braze.K(this.arg$braze, this.arg$second);
            case 1:
                return Braze.x1(this.arg$braze, this.arg$second);
            case 2:
                return Braze.N1(this.arg$braze, this.arg$second);
            default:
                return Braze.r1(this.arg$braze, this.arg$second);
        }
    }
}
