package dispatch;

import com.braze.managers.g0_2;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of two helpers on the held event.
 */
public final class EventSourceThunk implements Function0 {
    public final int kind;
    public final com.braze.events.internal.o_2 event;

    public EventSourceThunk(com.braze.events.internal.o_2 event, int i) {
        this.kind = i;
        this.event = event;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 reaches the request framework helper.
        switch (kind) {
            case 0:
                return g0_2.a(this.event);
            default:
                return com.braze.requests.framework.g_2.a(this.event);
        }
    }
}
