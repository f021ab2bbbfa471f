package app.braze.adapters;

import kotlin.jvm.functions.Function0;

/**
 * Pairs a class with an object; index 0 runs d_2.a and any other index runs d_2.b.
 */
public final class ReflectiveSupplier implements Function0 {
    public final int index;
    public final Class targetClass;
    public final Object target;

    public ReflectiveSupplier(Class targetClass, Object target, int index) {
        this.index = index;
        this.targetClass = targetClass;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return com.braze.events.d_2.a(targetClass, target);
            default:
                return com.braze.events.d_2.b(targetClass, target);
        }
    }
}
