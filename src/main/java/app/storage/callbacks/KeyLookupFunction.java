package app.storage.callbacks;

import com.braze.enums.DataStoreKey;
import com.braze.storage.ServerConfigDataStoreProvider$Companion;

import kotlin.jvm.functions.Function0;

/**
 * Deferred ServerConfigDataStoreProvider lookup by DataStoreKey. Selector 0 calls g, and every
 * other value, including negatives, calls c.
 */
public final class KeyLookupFunction implements Function0 {
    public final DataStoreKey key;
    public final int selector;

    public KeyLookupFunction(DataStoreKey dataStoreKey, int i) {
        this.selector = i;
        this.key = dataStoreKey;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        DataStoreKey dataStoreKey = this.key;
        switch (i) {
            case 0:
                return ServerConfigDataStoreProvider$Companion.g(dataStoreKey);
            default:
                return ServerConfigDataStoreProvider$Companion.c(dataStoreKey);
        }
    }
}
