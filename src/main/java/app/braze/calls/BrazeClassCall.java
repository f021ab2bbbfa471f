package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Wraps an event Class. Opcodes 0 and 1 go to Braze, and 2 and above go to events.d_2.
 */
public final class BrazeClassCall implements Function0 {
    public final Class arg$second;
    public final int $opcode;

    public BrazeClassCall(Class eventType, int opcode) {
        this.$opcode = opcode;
        this.arg$second = eventType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Negative opcodes also land on d_2.c through the default branch.
        switch (this.$opcode) {
            case 0:
                return Braze.r(this.arg$second);
            case 1:
                return Braze.N(this.arg$second);
            case 2:
                return com.braze.events.d_2.d(this.arg$second);
            case 3:
                return com.braze.events.d_2.b(this.arg$second);
            default:
                return com.braze.events.d_2.c(this.arg$second);
        }
    }
}
