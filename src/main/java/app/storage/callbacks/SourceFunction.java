package app.storage.callbacks;

import com.braze.storage.a0_2;
import com.braze.storage.f0_2;
import com.braze.storage.u_2;

import datastore.StoreData;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call on a StoreData. Selector 0 goes to a0_2, 1 goes to f0_2, and any other value goes
 * to u_2.
 */
public final class SourceFunction implements Function0 {
    public final StoreData source;
    public final int selector;

    public SourceFunction(StoreData storeData, int i) {
        this.selector = i;
        this.source = storeData;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        StoreData data = this.source;
        switch (i) {
            case 0:
                return a0_2.a(data);
            case 1:
                return f0_2.a(data);
            default:
                return u_2.a(data);
        }
    }
}
