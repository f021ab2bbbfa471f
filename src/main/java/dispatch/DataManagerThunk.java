package dispatch;

import kotlin.jvm.functions.Function0;

/**
 * Holds a d_2 manager but dispatches to helpers in f_2, g_2 and j_2, two per class.
 */
public final class DataManagerThunk implements Function0 {
    public final int kind;
    public final com.braze.managers.d_2 manager;

    public DataManagerThunk(com.braze.managers.d_2 manager, int i) {
        this.kind = i;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 4 are fixed; any other value calls j_2.b.
        switch (kind) {
            case 0:
                return com.braze.managers.f_2.a(this.manager);
            case 1:
                return com.braze.managers.f_2.b(this.manager);
            case 2:
                return com.braze.managers.g_2.b(this.manager);
            case 3:
                return com.braze.managers.g_2.c(this.manager);
            case 4:
                return com.braze.managers.j_2.a(this.manager);
            default:
                return com.braze.managers.j_2.b(this.manager);
        }
    }
}
