package dispatch;

import com.braze.managers.l0_2;
import com.braze.storage.BannersDataStoreProvider$Companion;
import com.braze.storage.ContentCardsDataStoreProvider$Companion;
import com.braze.storage.PushMaxDataStoreProvider$Companion;
import com.braze.storage.l1_2;

import kotlin.jvm.functions.Function0;

/**
 * The value is typed Object, so each target helper must accept whatever type is supplied; this
 * class does no checks.
 */
public final class StorageProviderThunk implements Function0
{
    public final int kind;
    public final Object value;
    
    public StorageProviderThunk(final Object value, final int kind) {
        this.kind = kind;
        this.value = value;
    }
    
    @Override
    public final Object invoke() {
        // Kinds 0 to 5 are fixed; any other value calls the support helper.
        switch (this.kind) {
            case 0: {
                return l0_2.a(this.value);
            }
            case 1: {
                return com.braze.requests.d_2.a(this.value);
            }
            case 2: {
                return BannersDataStoreProvider$Companion.a(this.value);
            }
            case 3: {
                return ContentCardsDataStoreProvider$Companion.a(this.value);
            }
            case 4: {
                return PushMaxDataStoreProvider$Companion.e(this.value);
            }
            case 5: {
                return l1_2.a(this.value);
            }
            default: {
                return com.braze.support.d_2.b(this.value);
            }
        }
    }
}
