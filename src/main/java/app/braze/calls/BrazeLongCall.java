package app.braze.calls;

import com.braze.Braze;
import com.braze.managers.k0_2;
import com.braze.storage.m2_2;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * The first slot is typed Object so it can hold a Braze, k0_2, Map.Entry or g_2 depending on
 * opcode. The long is passed unchanged.
 */
public final class BrazeLongCall implements Function0 {
    public final Object arg$braze;
    public final long arg$second;
    public final int $opcode;

    public BrazeLongCall(Object target, long value, int opcode) {
        this.$opcode = opcode;
        this.arg$braze = target;
        this.arg$second = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // A target that does not match the opcode fails at the cast in that branch.
        switch (this.$opcode) {
            case 0:
                return Braze.j2((Braze) this.arg$braze, this.arg$second);
            case 1:
                return k0_2.a((k0_2) this.arg$braze, this.arg$second);
            case 2:
                return m2_2.a((Map.Entry) this.arg$braze, this.arg$second);
            default:
                return com.braze.triggers.managers.h_2.b((com.braze.triggers.actions.g_2) this.arg$braze, this.arg$second);
        }
    }
}
