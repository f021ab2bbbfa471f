package dispatch;

import kotlin.jvm.functions.Function0;

/**
 * Constructor takes the model first and the kind second, the reverse of BrazeManagerThunk.
 */
public final class BrazeModelThunk implements Function0 {
    public final int kind;
    public final com.braze.models.n_2 model;

    public BrazeModelThunk(com.braze.models.n_2 model, int i) {
        this.kind = i;
        this.model = model;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 4 pick a fixed method; every other value runs d.
        switch (kind) {
            case 0:
                return com.braze.managers.w_2.e(this.model);
            case 1:
                return com.braze.managers.w_2.f(this.model);
            case 2:
                return com.braze.managers.w_2.a(this.model);
            case 3:
                return com.braze.managers.w_2.b(this.model);
            case 4:
                return com.braze.managers.w_2.c(this.model);
            default:
                return com.braze.managers.w_2.d(this.model);
        }
    }
}
