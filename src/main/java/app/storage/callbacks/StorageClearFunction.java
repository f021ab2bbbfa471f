package app.storage.callbacks;

import com.braze.storage.k1_2;
import com.braze.storage.l1_2;
import com.braze.storage.m2_2;
import com.braze.storage.n3_2;
import com.braze.storage.p2_2;
import com.braze.storage.p_2;
import com.braze.storage.t0_2;
import com.braze.storage.u0_2;
import com.braze.storage.v0_2;
import com.braze.storage.w_2;

import kotlin.jvm.functions.Function0;

/**
 * Argument-free deferred call. Each invoke repeats the call and nothing is cached. Selectors are
 * positional, so inserting a case shifts every later caller.
 */
public final class StorageClearFunction implements Function0 {
    public final int selector;

    public StorageClearFunction(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return k1_2.b();
            case 1:
                return k1_2.e();
            case 2:
                return k1_2.a();
            case 3:
                return k1_2.d();
            case 4:
                return l1_2.a();
            case 5:
                return l1_2.b();
            case 6:
                return m2_2.c();
            case 7:
                return n3_2.k();
            case 8:
                return n3_2.f();
            case 9:
                return n3_2.d();
            case 10:
                return n3_2.i();
            case 11:
                return n3_2.e();
            case 12:
                return p_2.e();
            case 13:
                return p_2.b();
            case 14:
                return p_2.d();
            case 15:
                return p2_2.a();
            case 16:
                return p2_2.c();
            case 17:
                return p2_2.b();
            case 18:
                return t0_2.b();
            case 19:
                return u0_2.b();
            case 20:
                return u0_2.c();
            case 21:
                return u0_2.d();
            case 22:
                return u0_2.a();
            case 23:
                return v0_2.f();
            case 24:
                return v0_2.d();
            case 25:
                return v0_2.h();
            case 26:
                return v0_2.i();
            case 27:
                return v0_2.j();
            case 28:
                // Selector 28 and the default both call w_2.a, but only the default passes a
                // message.
                return w_2.a();
            // Reached by 29 and by any value outside 0–28, including negatives.
            default:
                return w_2.a("Failed to clear all data in file.");
        }
    }
}
