package dispatch;

import com.braze.managers.r_2;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of six r_2 methods on the held manager.
 */
public final class RulesThunk implements Function0
{
    public final int kind;
    public final r_2 manager;
    
    public RulesThunk(final r_2 manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }
    
    @Override
    public final Object invoke() {
        // Kinds 0 to 4 are fixed; any other value calls f.
        switch (this.kind) {
            case 0: {
                return r_2.c(this.manager);
            }
            case 1: {
                return r_2.d(this.manager);
            }
            case 2: {
                return r_2.e(this.manager);
            }
            case 3: {
                return r_2.b(this.manager);
            }
            case 4: {
                return r_2.a(this.manager);
            }
            default: {
                return r_2.f(this.manager);
            }
        }
    }
}
