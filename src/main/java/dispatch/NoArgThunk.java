package dispatch;

import com.braze.managers.h1_2;
import com.braze.managers.i1_2;
import com.braze.managers.k0_2;
import com.braze.managers.l0_2;

import kotlin.jvm.functions.Function0;

/**
 * Parameterless thunk; kind alone selects one of thirty static calls.
 */
public final class NoArgThunk implements Function0 {
    public final int kind;

    public NoArgThunk(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Only cases 27 and 28 assign this; all other cases return directly, so it is read only
        // after those two.
        boolean result;
        switch (kind) {
            case 0:
                return h1_2.e();
            case 1:
                return h1_2.f();
            case 2:
                return h1_2.d();
            case 3:
                return h1_2.b();
            case 4:
                return h1_2.h();
            case 5:
                return i1_2.a();
            case 6:
                return i1_2.b();
            case 7:
                return i1_2.c();
            case 8:
                return i1_2.d();
            case 9:
                return i1_2.e();
            case 10:
                return i1_2.f();
            case 11:
                return com.braze.managers.j_2.f();
            case 12:
                return com.braze.managers.j_2.g();
            case 13:
                return com.braze.managers.j_2.d();
            case 14:
                return com.braze.managers.j_2.b();
            case 15:
                return com.braze.managers.j_2.c();
            case 16:
                return com.braze.managers.j_2.k();
            case 17:
                return com.braze.managers.j_2.i();
            case 18:
                return k0_2.g();
            case 19:
                return k0_2.b();
            case 20:
                return k0_2.d();
            case 21:
                return l0_2.b();
            case 22:
                return l0_2.f();
            case 23:
                return l0_2.g();
            case 24:
                return l0_2.h();
            case 25:
                return l0_2.i();
            case 26:
                return l0_2.e();
            case 27:
                // These two return a primitive boolean, which is boxed below so the result fits
                // Function0's Object return.
                result = l0_2.c();
                break;
            case 28:
                result = l0_2.d();
                break;
            // Cases 0 to 28 are fixed; any other value, including negatives, runs l0_2.j.
            default:
                return l0_2.j();
        }
        return Boolean.valueOf(result);
    }
}
