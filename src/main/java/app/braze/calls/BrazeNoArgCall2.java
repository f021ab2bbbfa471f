package app.braze.calls;

import android.os.Build;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * A no-argument dispatcher over 30 targets, chosen by opcode. Each instance is fixed to one target
 * for its lifetime because the opcode field is final.
 */
public final class BrazeNoArgCall2 implements Function0 {
    public final int $opcode;

    public BrazeNoArgCall2(int opcode) {
        this.$opcode = opcode;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Opcodes 0..28 are listed; 29 and anything else out of range go to Braze.v1.
        switch (this.$opcode) {
            case 0:
                return Braze.R0();
            case 1:
                return Braze.e2();
            case 2:
                return Braze.n();
            case 3:
                return Braze.k1();
            case 4:
                return Braze.N0();
            case 5:
                return Braze.g2();
            case 6:
                return Braze.G1();
            case 7:
                return Braze.K1();
            case 8:
                return Braze.o();
            case 9:
                return Braze.Z();
            case 10:
                return Braze.q2();
            case 11:
                return Braze.P0();
            case 12:
                return Braze.Z0();
            case 13:
                return Braze.m2();
            case 14:
                return Braze.b2();
            case 15:
                return Braze.F0();
            case 16:
                return Braze.o1();
            case 17:
                return Braze.u1();
            case 18:
                return Braze.M();
            case 19:
                return Braze.Q();
            case 20:
                // The local is read but never passed on, so case 20 calls Braze.s() with no
                // arguments like the others.
                String model = Build.MODEL;
                return Braze.s();
            case 21:
                return Braze.T0();
            case 22:
                return Braze.R1();
            case 23:
                return Braze.i2();
            case 24:
                return Braze.T();
            case 25:
                return Braze.w1();
            case 26:
                return Braze.j();
            case 27:
                return Braze.d();
            case 28:
                return Braze.U1();
            default:
                return Braze.v1();
        }
    }
}
