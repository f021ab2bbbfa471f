package dispatch;

import com.braze.managers.l0_2;
import com.braze.managers.n_2;
import com.braze.managers.p_2;
import com.braze.managers.r_2;
import com.braze.managers.s_2;
import com.braze.managers.t_2;
import com.braze.managers.u_2;

import kotlin.jvm.functions.Function0;

/**
 * Parameterless thunk; kind selects one of thirty static calls across seven manager classes.
 */
public final class NoArgManagerThunk implements Function0
{
    public final int kind;
    
    public NoArgManagerThunk(final int kind) {
        this.kind = kind;
    }
    
    @Override
    public final Object invoke() {
        // Cases 0 to 28 are fixed; any other value, including negatives, runs u_2.a.
        switch (this.kind) {
            case 0: {
                return l0_2.k();
            }
            case 1: {
                return n_2.b();
            }
            case 2: {
                return n_2.c();
            }
            case 3: {
                return p_2.g();
            }
            case 4: {
                return p_2.c();
            }
            case 5: {
                return p_2.a();
            }
            case 6: {
                return p_2.b();
            }
            case 7: {
                return p_2.e();
            }
            case 8: {
                return r_2.h();
            }
            case 9: {
                return r_2.i();
            }
            case 10: {
                return r_2.j();
            }
            case 11: {
                return r_2.r();
            }
            case 12: {
                return r_2.k();
            }
            case 13: {
                return r_2.e();
            }
            case 14: {
                return r_2.p();
            }
            case 15: {
                return r_2.f();
            }
            case 16: {
                return r_2.y();
            }
            case 17: {
                return r_2.c();
            }
            case 18: {
                return r_2.s();
            }
            case 19: {
                return r_2.x();
            }
            case 20: {
                return r_2.g();
            }
            case 21: {
                return r_2.u();
            }
            case 22: {
                return r_2.v();
            }
            case 23: {
                return r_2.m();
            }
            case 24: {
                return r_2.n();
            }
            case 25: {
                return r_2.a();
            }
            case 26: {
                return s_2.c();
            }
            case 27: {
                return s_2.d();
            }
            case 28: {
                return t_2.a();
            }
            default: {
                return u_2.a();
            }
        }
    }
}
