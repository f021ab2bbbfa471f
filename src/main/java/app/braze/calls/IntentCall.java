package app.braze.calls;

import android.content.Intent;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Selector 0 calls Braze.V with the intent and instance; every other value calls Braze.K0.
 */
public final class IntentCall implements Function0 {

    public final Braze instance;
    public final Intent intent;
    public final int selector;

    public IntentCall(Intent intent, Braze instance, int selector) {
        super();
        this.selector = selector;
        this.intent = intent;
        this.instance = instance;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.V(this.intent, this.instance);

            default: return Braze.K0(this.intent, this.instance);
        }
    }
}
