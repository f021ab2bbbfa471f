package app.braze.calls;

import com.braze.BrazeUser;
import com.braze.configuration.CachedConfigurationProvider;
import com.braze.storage.TriggerDataStoreProvider$Companion;
import com.braze.storage.n3_2;
import com.braze.storage.p2_2;

import kotlin.jvm.functions.Function0;

/**
 * Argument order differs per target: the first group takes the target then the key, the later
 * group the key then the target.
 */
public final class StoreCall implements Function0 {

    public final String key;
    public final Object target;
    public final int selector;

    public StoreCall(String key, int selector, Object target) {
        super();
        this.selector = selector;
        this.key = key;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Selectors 0 to 9 are listed out of numeric order; values 10 and above, and negatives,
        // reach storage r_2.b.
        switch (selector) {
            case 0: return BrazeUser.i(this.target, this.key);

            case 1: return BrazeUser.k(this.target, this.key);

            case 3: return CachedConfigurationProvider.b(this.target, this.key);

            case 2: return CachedConfigurationProvider.d(this.target, this.key);

            case 5: return TriggerDataStoreProvider$Companion.k(this.target, this.key);

            case 4: return CachedConfigurationProvider.f(this.target, this.key);

            case 7: return n3_2.d(this.key, this.target);

            case 6: return n3_2.b(this.key, this.target);

            case 8: return p2_2.a(this.key, this.target);

            case 9: return com.braze.storage.r_2.a(this.key, this.target);

            default: return com.braze.storage.r_2.b(this.key, this.target);
        }
    }
}
