package app.braze.calls;

import com.braze.Braze;
import com.braze.events.InAppMessageEvent;

import kotlin.jvm.functions.Function0;

/**
 * Selector 0 calls r2 with the instance and event; any other selector calls Y1 with them.
 */
public final class InAppEventPairCall implements Function0 {

    public final Braze instance;
    public final InAppMessageEvent event;
    public final int selector;

    public InAppEventPairCall(Braze instance, InAppMessageEvent event, int selector) {
        super();
        this.selector = selector;
        this.instance = instance;
        this.event = event;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.r2(this.instance, this.event);

            default: return Braze.Y1(this.instance, this.event);
        }
    }
}
