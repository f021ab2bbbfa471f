package app.storage.callbacks;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call on a b_2 instance. Selector 0 calls b_2.a, and every other value calls b_2.b.
 */
public final class StorageFunction implements Function0 {
    public final com.braze.storage.b_2 storage;
    public final int selector;

    public StorageFunction(com.braze.storage.b_2 storage, int i) {
        this.selector = i;
        this.storage = storage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return com.braze.storage.b_2.a(this.storage);
            default:
                return com.braze.storage.b_2.b(this.storage);
        }
    }
}
