package dispatch;

import com.braze.managers.n_2;

import kotlin.jvm.functions.Function0;

/**
 * Holds a time value together with the manager; both go to n_2 in the order time, manager.
 */
public final class TimedManagerThunk implements Function0
{
    public final int kind;
    public final n_2 manager;
    public final long time;
    
    public TimedManagerThunk(final long time, final n_2 manager, final int kind) {
        this.kind = kind;
        this.time = time;
        this.manager = manager;
    }
    
    @Override
    public final Object invoke() {
        // Kind 0 calls b; any other value calls a.
        switch (this.kind) {
            case 0: {
                return n_2.b(this.time, this.manager);
            }
            default: {
                return n_2.a(this.time, this.manager);
            }
        }
    }
}
