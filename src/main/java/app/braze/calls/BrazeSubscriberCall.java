package app.braze.calls;

import com.braze.Braze;
import com.braze.events.IEventSubscriber;

import kotlin.jvm.functions.Function0;

/**
 * The constructor order (event type, subscriber, flag) differs from the field order but matches
 * the argument order in both calls.
 */
public final class BrazeSubscriberCall implements Function0 {
    public final int $opcode;
    public final boolean arg$flag;
    public final IEventSubscriber arg$second;
    public final Class arg$third;

    public BrazeSubscriberCall(Class eventType, IEventSubscriber subscriber, boolean flag, int opcode) {
        this.$opcode = opcode;
        this.arg$third = eventType;
        this.arg$second = subscriber;
        this.arg$flag = flag;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Opcode 0 calls Y and any other value calls k0, with the same three arguments.
        switch (this.$opcode) {
            case 0:
                return Braze.Y(this.arg$third, this.arg$second, this.arg$flag);
            default:
                return Braze.k0(this.arg$third, this.arg$second, this.arg$flag);
        }
    }
}
