package app.braze.adapters;

import com.braze.events.IEventSubscriber;
import com.braze.events.internal.a0_2;
import com.braze.events.internal.e0_2;
import com.braze.events.internal.f0_2;
import com.braze.events.internal.f_2;
import com.braze.events.internal.g0_2;
import com.braze.events.internal.g_2;
import com.braze.events.internal.h0_2;
import com.braze.events.internal.i_2;
import com.braze.events.internal.l;
import com.braze.events.internal.m_2;
import com.braze.events.internal.n_2;
import com.braze.events.internal.w_2;
import com.braze.events.internal.y_2;
import com.braze.events.internal.z_2;

/**
 * One subscriber class for many event types; eventIndex picks the cast and the dispatcher
 * overload.
 */
public final class BrazeEventSubscriber implements IEventSubscriber {
    public final int eventIndex;
    public final com.braze.events.a_2 dispatcher;

    public BrazeEventSubscriber(com.braze.events.a_2 dispatcher, int eventIndex) {
        this.eventIndex = eventIndex;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void trigger(Object event) {
        // The cast must match the event type delivered for that index, or trigger throws
        // ClassCastException.
        switch (eventIndex) {
            case 0:
                com.braze.events.a_2.a(dispatcher, (g_2) event);
                break;
            case 1:
                {
                    Throwable throwable = (Throwable) event;
                    com.braze.events.a_2.a(dispatcher, null, throwable);
                }
                break;
            case 2:
                com.braze.events.a_2.a(dispatcher, (a0_2) event);
                break;
            case 3:
                com.braze.events.a_2.a(dispatcher, (n_2) event);
                break;
            case 4:
                com.braze.events.a_2.a(dispatcher, (f0_2) event);
                break;
            case 5:
                com.braze.events.a_2.a(dispatcher, (l) event);
                break;
            case 6:
                com.braze.events.a_2.a(dispatcher, (e0_2) event);
                break;
            case 7:
                com.braze.events.a_2.a(dispatcher, (y_2) event);
                break;
            case 8:
                com.braze.events.a_2.a(dispatcher, (m_2) event);
                break;
            case 9:
                com.braze.events.a_2.a(dispatcher, (w_2) event);
                break;
            case 10:
                com.braze.events.a_2.a(dispatcher, (com.braze.events.internal.a_2) event);
                break;
            case 11:
                com.braze.events.a_2.a(dispatcher, (com.braze.exceptions.b_2) event);
                break;
            case 12:
                com.braze.events.a_2.a(dispatcher, (f_2) event);
                break;
            case 13:
                com.braze.events.a_2.a(dispatcher, (com.braze.events.internal.d_2) event);
                break;
            case 14:
                com.braze.events.a_2.a(dispatcher, (com.braze.events.internal.e_2) event);
                break;
            case 15:
                com.braze.events.a_2.a(dispatcher, (z_2) event);
                break;
            case 16:
                com.braze.events.a_2.a(dispatcher, (h0_2) event);
                break;
            case 17:
                com.braze.events.a_2.a(dispatcher, (g0_2) event);
                break;
            // Any index above 17 falls here, so an out-of-range index is read as an i_2 event, not
            // rejected.
            default:
                com.braze.events.a_2.a(dispatcher, (i_2) event);
                break;
        }
    }
}
