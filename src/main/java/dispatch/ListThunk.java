package dispatch;

import com.braze.managers.h0_2;
import com.braze.managers.v0_2;
import com.braze.storage.SdkMetadataDataStoreProvider$Companion;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held list unchanged to one of seven helpers; this class does no null or empty check.
 */
public final class ListThunk implements Function0 {
    public final int kind;
    public final List list;

    public ListThunk(List list, int i) {
        this.kind = i;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        // Kind 5 and kind 6 target the same class; any value from 6 up, or below 0, runs c.
        switch (kind) {
            case 0:
                return com.braze.managers.g_2.b(this.list);
            case 1:
                return h0_2.a(this.list);
            case 2:
                return v0_2.a(this.list);
            case 3:
                return com.braze.models.outgoing.e_2.a(this.list);
            case 4:
                return SdkMetadataDataStoreProvider$Companion.e(this.list);
            case 5:
                return com.braze.triggers.managers.f_2.b(this.list);
            default:
                return com.braze.triggers.managers.f_2.c(this.list);
        }
    }
}
