package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Holds a throwable for one of two targets; selector 0 chooses the first and any other value
 * chooses the second.
 */
public final class BrazeErrorCall implements Function0 {

    public final Throwable error;
    public final int selector;

    public BrazeErrorCall(Throwable error, int selector) {
        super();
        this.selector = selector;
        this.error = error;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.y(this.error);

            default: return com.braze.managers.r_2.b(this.error);
        }
    }
}
