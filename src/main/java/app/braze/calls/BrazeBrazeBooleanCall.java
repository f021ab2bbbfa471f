package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Holds a Braze instance and a flag; opcode 0 calls X0 and every other value calls m1.
 */
public final class BrazeBrazeBooleanCall implements Function0 {
    public final int $opcode;
    public final Braze arg$braze;
    public final boolean arg$flag;

    public BrazeBrazeBooleanCall(Braze braze, boolean flag, int opcode) {
        this.$opcode = opcode;
        this.arg$braze = braze;
        this.arg$flag = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only 0 is matched explicitly, so opcodes 1, 2 or -1 all reach m1.
        switch (this.$opcode) {
            case 0:
                return Braze.X0(this.arg$braze, this.arg$flag);
            default:
                return Braze.m1(this.arg$braze, this.arg$flag);
        }
    }
}
