package dispatch;

import com.braze.events.IEventSubscriber;
import com.braze.events.internal.d_2;
import com.braze.events.internal.j_2;
import com.braze.events.internal.k_2;
import com.braze.events.internal.q_2;
import com.braze.events.internal.r_2;
import com.braze.managers.k0_2;

/**
 * Subscriber for five event types, each forwarded with the held manager to a k0_2.a overload.
 */
public final class StorageEventSubscriber implements IEventSubscriber
{
    public final int kind;
    public final k0_2 manager;
    
    public StorageEventSubscriber(final k0_2 manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }
    
    @Override
    public final void trigger(final Object o) {
        // Delivering an event whose type does not match the kind throws ClassCastException.
        switch (this.kind) {
            case 0: {
                k0_2.a(this.manager, (r_2)o);
                return;
            }
            case 1: {
                k0_2.a(this.manager, (q_2)o);
                return;
            }
            case 2: {
                k0_2.a(this.manager, (k_2)o);
                return;
            }
            case 3: {
                k0_2.a(this.manager, (j_2)o);
                return;
            }
            // Any kind from 4 up, or negative, is treated as a d_2 event.
            default: {
                k0_2.a(this.manager, (d_2)o);
            }
        }
    }
}
