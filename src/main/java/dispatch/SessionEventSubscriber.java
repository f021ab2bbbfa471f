package dispatch;

import com.braze.events.IEventSubscriber;
import com.braze.managers.h1_2;

/**
 * Casts the delivered event to q_2 or t_2 by kind and passes it to an h1_2.a overload.
 */
public final class SessionEventSubscriber implements IEventSubscriber {
    public final int kind;
    public final h1_2 manager;

    public SessionEventSubscriber(h1_2 manager, int i) {
        this.kind = i;
        this.manager = manager;
    }

    @Override
    public final void trigger(Object obj) {
        // An event of the other type under a given kind throws ClassCastException.
        switch (kind) {
            case 0:
                h1_2.a(this.manager, (com.braze.events.internal.q_2) obj);
                return;
            default:
                h1_2.a(this.manager, (com.braze.events.internal.t_2) obj);
                return;
        }
    }
}
