package app.braze.calls;

import com.braze.Braze;
import com.braze.managers.g0_2;

import java.io.Serializable;
import java.util.Set;

import kotlin.jvm.functions.Function0;

/**
 * Fields are typed loosely so one class can serve four targets; each branch casts them back, and
 * the cast only succeeds if the matching constructor or opcode was used.
 */
public final class BrazeMixedCall implements Function0 {
    public final int $opcode;
    public final Object arg$primary;
    public final Serializable arg$secondary;
    public final boolean arg$third;

    /**
     * With this constructor the caller must supply types that fit the chosen opcode, for example a
     * String and a Set for 0, or a Throwable and q_2 for 3.
     */
    public BrazeMixedCall(Serializable secondary, Object primary, boolean flag, int opcode) {
        this.$opcode = opcode;
        this.arg$secondary = secondary;
        this.arg$primary = primary;
        this.arg$third = flag;
    }

    public BrazeMixedCall(Braze braze, String value, boolean flag) {
        this.$opcode = 1;
        this.arg$primary = braze;
        this.arg$secondary = value;
        this.arg$third = flag;
    }

    /**
     * The first string is stored as secondary and the second as primary. Case 2 then passes
     * secondary before primary, so the call order matches the constructor order.
     */
    public BrazeMixedCall(String first, String second, boolean flag) {
        this.$opcode = 2;
        this.arg$third = flag;
        this.arg$secondary = first;
        this.arg$primary = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$opcode) {
            case 0:
                // A wrong combination of argument types and opcode throws ClassCastException here,
                // not at construction.
                return Braze.h((String) this.arg$secondary, (Set) this.arg$primary, this.arg$third);
            case 1:
                return Braze.J((Braze) this.arg$primary, (String) this.arg$secondary, this.arg$third);
            case 2:
                Serializable secondary = this.arg$secondary;
                Object primary = this.arg$primary;
                return g0_2.a(this.arg$third, (String) secondary, (String) primary);
            default:
                return com.braze.models.outgoing.event.a_2.b((Throwable) this.arg$secondary, (com.braze.models.q_2) this.arg$primary, this.arg$third);
        }
    }
}
