package app.braze.calls;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;

import kotlin.jvm.functions.Function0;

/**
 * One class stands in for several lambdas; selector picks the target, and any value other than 0
 * or 1 falls through to the default branch.
 */
public final class BrazeTrackCall implements Function0 {

    public final BrazeProperties properties;
    public final String message;
    public final int selector;

    public BrazeTrackCall(String message, BrazeProperties properties, int selector) {
        super();
        this.selector = selector;
        this.message = message;
        this.properties = properties;
    }

    @Override
    public final Object invoke() {
        // Both fields are passed unchanged to whichever target the selector chooses.
        switch (selector) {
            case 0: return Braze.E1(this.message, this.properties);

            case 1: return Braze.b(this.message, this.properties);

            default: return com.braze.models.outgoing.event.a_2.b(this.message, this.properties);
        }
    }
}
