package dispatch;

import com.braze.managers.k0_2;
import com.braze.models.FeatureFlag;
import com.braze.models.outgoing.event.a_2;
import com.braze.storage.FeatureFlagsDataStoreProvider$Companion;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held feature flag to one of seven helpers, four of them on FeatureFlag itself.
 */
public final class FeatureFlagThunk implements Function0
{
    public final FeatureFlag flag;
    public final int kind;
    
    public FeatureFlagThunk(final FeatureFlag flag, final int kind) {
        this.kind = kind;
        this.flag = flag;
    }
    
    @Override
    public final Object invoke() {
        // Kinds 0 to 5 are fixed; any other value goes to the feature flag store companion.
        switch (this.kind) {
            case 0: {
                return k0_2.a(this.flag);
            }
            case 1: {
                return FeatureFlag.e(this.flag);
            }
            case 2: {
                return FeatureFlag.c(this.flag);
            }
            case 3: {
                return FeatureFlag.b(this.flag);
            }
            case 4: {
                return FeatureFlag.a(this.flag);
            }
            case 5: {
                return a_2.b(this.flag);
            }
            default: {
                return FeatureFlagsDataStoreProvider$Companion.b(this.flag);
            }
        }
    }
}
