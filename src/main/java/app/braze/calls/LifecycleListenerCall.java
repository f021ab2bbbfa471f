package app.braze.calls;

import com.braze.BrazeActivityLifecycleCallbackListener;

import kotlin.jvm.functions.Function0;

/**
 * Selects one of three listener callbacks; case order in the switch does not matter, and any value
 * except 0 or 1 goes to h.
 */
public final class LifecycleListenerCall implements Function0 {

    public final BrazeActivityLifecycleCallbackListener listener;
    public final int selector;

    public LifecycleListenerCall(BrazeActivityLifecycleCallbackListener listener, int selector) {
        super();
        this.selector = selector;
        this.listener = listener;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 1: return BrazeActivityLifecycleCallbackListener.g(this.listener);

            case 0: return BrazeActivityLifecycleCallbackListener.a(this.listener);

            default: return BrazeActivityLifecycleCallbackListener.h(this.listener);
        }
    }
}
