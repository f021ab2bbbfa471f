package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * A second no-argument dispatcher with a different table from BrazeNoArgCall2, so the same opcode
 * number means a different target in each class.
 */
public final class BrazeNoArgSwitchCall implements Function0 {
    public final int $opcode;

    public BrazeNoArgSwitchCall(int opcode) {
        this.$opcode = opcode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Opcodes 0..28 are explicit; all others reach Braze.Companion.p, which is the only call
        // here that goes through the companion object.
        switch (this.$opcode) {
            case 0:
                return Braze.v0();
            case 1:
                return Braze.W1();
            case 2:
                return Braze.q0();
            case 3:
                return Braze.j1();
            case 4:
                return Braze.n0();
            case 5:
                return Braze.U0();
            case 6:
                return Braze.O1();
            case 7:
                return Braze.f();
            case 8:
                return Braze.z1();
            case 9:
                return Braze.k2();
            case 10:
                return Braze.B1();
            case 11:
                return Braze.x0();
            case 12:
                return Braze.f1();
            case 13:
                return Braze.g0();
            case 14:
                return Braze.Q0();
            case 15:
                return Braze.H0();
            case 16:
                return Braze.A0();
            case 17:
                return Braze.I1();
            case 18:
                return Braze.i0();
            case 19:
                return Braze.Q1();
            case 20:
                return Braze.f2();
            case 21:
                return Braze.e0();
            case 22:
                return Braze.C1();
            case 23:
                return Braze.f0();
            case 24:
                return Braze.U();
            case 25:
                return Braze.F();
            case 26:
                return Braze.p2();
            case 27:
                return Braze.O0();
            case 28:
                return Braze.l0();
            default:
                return Braze.Companion.p();
        }
    }
}
