package dispatch;

import com.braze.managers.k0_2;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of two k0_2 methods on the held manager.
 */
public final class StorageThunk implements Function0
{
    public final int kind;
    public final k0_2 manager;
    
    public StorageThunk(final k0_2 manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }
    
    @Override
    public final Object invoke() {
        // Kind 0 calls b; any other value calls a.
        switch (this.kind) {
            case 0: {
                return k0_2.b(this.manager);
            }
            default: {
                return k0_2.a(this.manager);
            }
        }
    }
}
