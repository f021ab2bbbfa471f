package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Both longs are passed in constructor order; opcode 0 calls Braze.d0 and every other value calls
 * c_2.a.
 */
public final class BrazeLongPairCall implements Function0 {
    public final long arg$first;
    public final long arg$second;
    public final int $opcode;

    public BrazeLongPairCall(long first, long second, int opcode) {
        this.$opcode = opcode;
        this.arg$first = first;
        this.arg$second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$opcode) {
            case 0:
                return Braze.d0(this.arg$first, this.arg$second);
            default:
                return com.braze.triggers.managers.c_2.a(this.arg$first, this.arg$second);
        }
    }
}
