package app.storage.callbacks;

import com.braze.storage.b3_2;
import com.braze.storage.f0_2;
import com.braze.storage.l1_2;
import com.braze.storage.m2_2;
import com.braze.storage.n0_2;
import com.braze.storage.n3_2;
import com.braze.storage.p2_2;
import com.braze.storage.p_2;
import com.braze.storage.r_2;
import com.braze.storage.s2_2;
import com.braze.storage.s_2;
import com.braze.storage.u_2;
import com.braze.storage.v1_2;
import com.braze.storage.w1_2;
import com.braze.support.BrazeFileUtils;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call on one string, chosen by a positional selector. Renumbering cases redirects
 * existing callers.
 */
public final class StringFunction implements Function0 {
    public final String input;
    public final int selector;

    public StringFunction(String str, int i) {
        this.selector = i;
        this.input = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        String str = this.input;
        switch (i) {
            case 0:
                // The second argument is the fixed string "41.0.0", not a value taken from input.
                return b3_2.a(str, "41.0.0");
            case 1:
                return f0_2.a(str);
            case 2:
                return com.braze.storage.j_2.a(str);
            case 3:
                return l1_2.a(str);
            case 4:
                return m2_2.b(str);
            case 5:
                return n0_2.a(str);
            case 6:
                return n3_2.a(str);
            // Selectors 7–18 all go to p_2, each to a different method, so neighbouring numbers
            // are not interchangeable.
            case 7:
                return p_2.e(str);
            case 8:
                return p_2.k(str);
            case 9:
                return p_2.l(str);
            case 10:
                return p_2.m(str);
            case 11:
                return p_2.c(str);
            case 12:
                return p_2.j(str);
            case 13:
                return p_2.d(str);
            case 14:
                return p_2.o(str);
            case 15:
                return p_2.p(str);
            case 16:
                return p_2.n(str);
            case 17:
                return p_2.g(str);
            case 18:
                return p_2.h(str);
            case 19:
                return p2_2.a(str);
            case 20:
                return p2_2.b(str);
            case 21:
                return p2_2.c(str);
            case 22:
                return r_2.a(str);
            case 23:
                return s_2.a(str);
            case 24:
                return s2_2.a(str);
            case 25:
                return u_2.a(str);
            case 26:
                return v1_2.a(str);
            case 27:
                return w1_2.a(str);
            case 28:
                return BrazeFileUtils.a(str);
            // Reached by 29 and by any value outside 0–28, including negatives.
            default:
                return BrazeFileUtils.b(str);
        }
    }
}
