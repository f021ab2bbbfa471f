package dispatch;

import com.braze.events.IEventSubscriber;
import com.braze.events.internal.a0_2;
import com.braze.events.internal.b0_2;
import com.braze.managers.g0_2;

/**
 * Event subscriber that casts the incoming object by kind before handing it to an overload of
 * g0_2.a.
 */
public final class ManagerEventSubscriber implements IEventSubscriber {
    public final int kind;
    public final g0_2 manager;

    public ManagerEventSubscriber(g0_2 manager, int i) {
        this.kind = i;
        this.manager = manager;
    }

    @Override
    public final void trigger(Object obj) {
        // The kind must match the event type delivered, or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                g0_2.a(this.manager, (a0_2) obj);
                return;
            case 1:
                g0_2.a(this.manager, (b0_2) obj);
                return;
            case 2:
                g0_2.a(this.manager, (com.braze.events.internal.o_2) obj);
                return;
            default:
                g0_2.a(this.manager, (com.braze.events.internal.h_2) obj);
                return;
        }
    }
}
