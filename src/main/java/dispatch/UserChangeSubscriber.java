package dispatch;

import com.braze.events.BrazeUserChangeEvent;
import com.braze.events.IEventSubscriber;
import com.braze.events.internal.b_2;
import com.braze.events.internal.c_2;
import com.braze.events.internal.d_2;

/**
 * Casts the delivered object by kind and passes it with the held manager to a matching overload of
 * j_2.a.
 */
public final class UserChangeSubscriber implements IEventSubscriber {
    public final int kind;
    public final com.braze.managers.j_2 manager;

    public UserChangeSubscriber(com.braze.managers.j_2 manager, int i) {
        this.kind = i;
        this.manager = manager;
    }

    @Override
    public final void trigger(Object obj) {
        // The kind fixes which event type is expected; a different type throws ClassCastException
        // at the cast.
        switch (kind) {
            case 0:
                com.braze.managers.j_2.a(this.manager, (com.braze.events.internal.q_2) obj);
                return;
            case 1:
                com.braze.managers.j_2.a(this.manager, (c_2) obj);
                return;
            case 2:
                com.braze.managers.j_2.a(this.manager, (b_2) obj);
                return;
            case 3:
                com.braze.managers.j_2.a(this.manager, (BrazeUserChangeEvent) obj);
                return;
            // Every kind from 4 up, or below 0, expects a d_2 event.
            default:
                com.braze.managers.j_2.a(this.manager, (d_2) obj);
                return;
        }
    }
}
