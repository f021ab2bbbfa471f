package app.storage.callbacks;

import com.braze.storage.BannersDataStoreProvider$Companion;
import com.braze.storage.FeatureFlagsDataStoreProvider$Companion;

import kotlin.jvm.functions.Function0;

/**
 * Deferred call that holds its arguments until invoke. Selector 0 goes to
 * BannersDataStoreProvider. Any other value, including negatives, goes to
 * FeatureFlagsDataStoreProvider.
 */
public final class FlagLookupFunction implements Function0 {
    public final Boolean flag;
    public final String key;
    public final int selector;

    public FlagLookupFunction(Boolean flag, String str, int i) {
        this.selector = i;
        this.flag = flag;
        this.key = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.selector;
        Boolean flag = this.flag;
        String key = this.key;
        switch (i) {
            case 0:
                return BannersDataStoreProvider$Companion.b(key, flag);
            default:
                return FeatureFlagsDataStoreProvider$Companion.g(key, flag);
        }
    }
}
