package app.braze.adapters;

import com.braze.triggers.managers.f_2;
import com.braze.triggers.managers.h_2;

import kotlin.jvm.functions.Function0;

/**
 * One supplier class for several manager calls; index picks which call runs on the stored manager.
 */
public final class BrazeManagerSupplier implements Function0 {
    public final int index;
    public final com.braze.triggers.actions.a_2 manager;

    public BrazeManagerSupplier(com.braze.triggers.actions.a_2 manager, int index) {
        this.index = index;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return com.braze.events.a_2.a(manager);
            case 1:
                return com.braze.triggers.managers.a_2.a(manager);
            case 2:
                return com.braze.triggers.managers.b_2.b(manager);
            case 3:
                return com.braze.triggers.managers.b_2.c(manager);
            case 4:
                return f_2.f(manager);
            case 5:
                return f_2.d(manager);
            case 6:
                return f_2.g(manager);
            case 7:
                return f_2.c(manager);
            case 8:
                return h_2.c(manager);
            case 9:
                return h_2.a(manager);
            // Any index above 9 runs h_2.b, so an unknown index still returns a value.
            default:
                return h_2.b(manager);
        }
    }
}
