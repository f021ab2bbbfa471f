package dispatch;

import com.braze.managers.h0_2;
import com.braze.storage.SdkMetadataDataStoreProvider$Companion;

import java.util.Set;

import kotlin.jvm.functions.Function0;

/**
 * Constructor takes kind first, then the set.
 */
public final class SetThunk implements Function0 {
    public final int kind;
    public final Set set;

    public SetThunk(int i, Set set) {
        this.kind = i;
        this.set = set;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 goes to the metadata store companion.
        switch (kind) {
            case 0:
                return h0_2.a(this.set);
            default:
                return SdkMetadataDataStoreProvider$Companion.b(this.set);
        }
    }
}
