package app.braze.calls;

import com.braze.Braze;
import com.braze.events.InAppMessageEvent;

import kotlin.jvm.functions.Function0;

/**
 * Selector 0 sends the in-app message event to J0; any other value sends it to Braze.c.
 */
public final class InAppEventCall implements Function0 {

    public final InAppMessageEvent event;
    public final int selector;

    public InAppEventCall(InAppMessageEvent event, int selector) {
        super();
        this.selector = selector;
        this.event = event;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.J0(this.event);

            default: return Braze.c(this.event);
        }
    }
}
