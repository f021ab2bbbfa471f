package app.braze.calls;

import com.braze.Braze;
import com.braze.push.BrazeNotificationUtils;

import kotlin.jvm.functions.Function0;

/**
 * Despite its name, arg$flag holds the string and arg$third the boolean.
 */
public final class BrazeStringBooleanCall implements Function0 {
    public final String arg$flag;
    public final int $opcode;
    public final boolean arg$third;

    public BrazeStringBooleanCall(int opcode, String value, boolean flag) {
        this.$opcode = opcode;
        this.arg$flag = value;
        this.arg$third = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Opcodes other than 0 or 1 call BrazeNotificationUtils.t.
        switch (this.$opcode) {
            case 0:
                return Braze.y0(this.arg$flag, this.arg$third);
            case 1:
                return Braze.r0(this.arg$flag, this.arg$third);
            default:
                return BrazeNotificationUtils.t(this.arg$flag, this.arg$third);
        }
    }
}
