package app.storage.callbacks;

import com.braze.storage.PushDeliveryDataStoreProvider$Companion;
import com.braze.storage.PushMaxDataStoreProvider$Companion;
import com.braze.storage.SessionStorageDataStoreProvider$Companion;
import com.braze.storage.i2_2;
import com.braze.storage.l1_2;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call on a map. The field holds the caller's map itself, so changes made to it before
 * invoke are visible to the callee. Selectors 0–5 each pick one target, and 6 or any other value
 * goes to h_2.a.
 */
public final class MapFunction implements Function0 {
    public final LinkedHashMap map;
    public final int selector;

    public MapFunction(LinkedHashMap linkedHashMap, int i) {
        this.selector = i;
        this.map = linkedHashMap;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return PushDeliveryDataStoreProvider$Companion.d(this.map);
            case 1:
                return PushMaxDataStoreProvider$Companion.c(this.map);
            case 2:
                return SessionStorageDataStoreProvider$Companion.c(this.map);
            case 3:
                return i2_2.a(this.map);
            case 4:
                return l1_2.a(this.map);
            case 5:
                return com.braze.triggers.managers.f_2.a(this.map);
            default:
                return com.braze.triggers.managers.h_2.a(this.map);
        }
    }
}
