package dispatch;

import kotlin.jvm.functions.Function0;

/**
 * Function0 that calls one of five static methods on the held manager, chosen by kind.
 */
public final class BrazeManagerThunk implements Function0 {
    public final int kind;
    public final com.braze.managers.w_2 manager;

    public BrazeManagerThunk(int i, com.braze.managers.w_2 manager) {
        this.kind = i;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 to 3, including negative values, falls through to c.
        switch (kind) {
            case 0:
                return com.braze.managers.w_2.a(this.manager);
            case 1:
                return com.braze.managers.w_2.d(this.manager);
            case 2:
                return com.braze.managers.w_2.e(this.manager);
            case 3:
                return com.braze.managers.w_2.b(this.manager);
            default:
                return com.braze.managers.w_2.c(this.manager);
        }
    }
}
