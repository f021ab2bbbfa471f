package app.braze.calls;

import com.braze.Braze;

import kotlin.jvm.functions.Function0;

/**
 * Parameter order differs per constructor, but each assigns fields by name, so invoke always
 * passes instance, name, value.
 */
public final class BrazeStringPairCall implements Function0 {

    public final Braze instance;
    public final String name;
    public final String value;
    public final int selector;

    public BrazeStringPairCall(String name, Braze instance, String value, int selector) {
        super();
        this.selector = selector;
        this.name = name;
        this.instance = instance;
        this.value = value;
    }

    public BrazeStringPairCall(String name, String value, Braze instance) {
        super();
        // Fixed selector 1 routes this constructor to Braze.b1.
        selector = 1;
        this.name = name;
        this.value = value;
        this.instance = instance;
    }

    public BrazeStringPairCall(Braze instance, String name, String value) {
        super();
        // Selector 3 is not listed in the switch and so uses the default, Braze.h0.
        selector = 3;
        this.instance = instance;
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return Braze.z(this.instance, this.name, this.value);

            case 1: return Braze.b1(this.instance, this.name, this.value);

            case 2: return Braze.D1(this.instance, this.name, this.value);

            default: return Braze.h0(this.instance, this.name, this.value);
        }
    }
}
