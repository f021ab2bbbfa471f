package app.braze.calls;

import com.braze.BrazeUser;
import com.braze.managers.y0_2;

import kotlin.jvm.functions.Function0;

/**
 * The two targets take their arguments in opposite order: BrazeUser.Y gets timestamp first, y0_2.b
 * gets value first.
 */
public final class TimedUserCall implements Function0 {

    public final String value;
    public final long timestamp;
    public final int selector;

    public TimedUserCall(String value, long timestamp, int selector) {
        super();
        this.selector = selector;
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeUser.Y(this.timestamp, this.value);

            default: return y0_2.b(this.value, this.timestamp);
        }
    }
}
