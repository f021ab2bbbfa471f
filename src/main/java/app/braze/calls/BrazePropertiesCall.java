package app.braze.calls;

import com.braze.Braze;
import com.braze.managers.g0_2;
import com.braze.models.outgoing.BrazeProperties;

import kotlin.jvm.functions.Function0;

/**
 * Four loosely typed slots shared by three constructors. Each constructor fixes the opcode, so the
 * casts in invoke match what was stored.
 */
public final class BrazePropertiesCall implements Function0 {
    public final String arg$first;
    public final Object arg$second;
    public final Object arg$third;
    public final Object arg$fourth;
    public final int $opcode;

    public BrazePropertiesCall(String first, Braze braze, String third, String fourth) {
        this.$opcode = 0;
        this.arg$first = first;
        this.arg$second = braze;
        this.arg$third = third;
        this.arg$fourth = fourth;
    }

    /**
     * Here the manager goes into the second slot, which holds Braze in the other forms; opcode 2
     * relies on that.
     */
    public BrazePropertiesCall(String first, String third, String fourth, g0_2 manager) {
        this.$opcode = 2;
        this.arg$first = first;
        this.arg$third = third;
        this.arg$fourth = fourth;
        this.arg$second = manager;
    }

    public BrazePropertiesCall(Braze braze, String first, BrazeProperties properties, BrazeProperties otherProperties) {
        this.$opcode = 1;
        this.arg$second = braze;
        this.arg$first = first;
        this.arg$third = properties;
        this.arg$fourth = otherProperties;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any opcode other than 0 or 1 takes the default branch, which casts second to g0_2.
        switch (this.$opcode) {
            case 0:
                return Braze.p1(this.arg$first, (Braze) this.arg$second, (String) this.arg$third, (String) this.arg$fourth);
            case 1:
                return Braze.o2((Braze) this.arg$second, this.arg$first, (BrazeProperties) this.arg$third, (BrazeProperties) this.arg$fourth);
            default:
                return g0_2.a(this.arg$first, (String) this.arg$third, (String) this.arg$fourth, (g0_2) this.arg$second);
        }
    }
}
