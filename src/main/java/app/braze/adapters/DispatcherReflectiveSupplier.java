package app.braze.adapters;

import kotlin.jvm.functions.Function0;

/**
 * Same as ReflectiveSupplier but holds a d_2 dispatcher; index 0 runs a, any other index runs b.
 */
public final class DispatcherReflectiveSupplier implements Function0 {
    public final int index;
    public final Class targetClass;
    public final com.braze.events.d_2 dispatcher;

    public DispatcherReflectiveSupplier(Class targetClass, com.braze.events.d_2 dispatcher, int index) {
        this.index = index;
        this.targetClass = targetClass;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return com.braze.events.d_2.a(targetClass, dispatcher);
            default:
                return com.braze.events.d_2.b(targetClass, dispatcher);
        }
    }
}
