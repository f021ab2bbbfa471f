package app.storage.callbacks;

import com.braze.storage.PushDeliveryDataStoreProvider$Companion;
import com.braze.storage.PushMaxDataStoreProvider$Companion;
import com.braze.storage.i2_2;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call taking a key and a Long value. Selector 0 goes to PushDeliveryDataStoreProvider, 1
 * goes to PushMaxDataStoreProvider, and any other value goes to i2_2.a.
 */
public final class LongLookupFunction implements Function0 {
    public final String key;
    public final int selector;
    public final Long value;

    public LongLookupFunction(String str, Long l, int i) {
        this.selector = i;
        this.key = str;
        this.value = l;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        String str = this.key;
        Long l = this.value;
        switch (i) {
            case 0:
                return PushDeliveryDataStoreProvider$Companion.b(str, l);
            case 1:
                return PushMaxDataStoreProvider$Companion.a(str, l);
            default:
                return i2_2.a(str, l);
        }
    }
}
