package dispatch;

import com.braze.managers.BrazeGeofenceManager;

import kotlin.jvm.functions.Function0;

/**
 * Selects one of four static methods on BrazeGeofenceManager, each given the held manager.
 */
public final class GeofenceManagerThunk implements Function0 {
    public final int kind;
    public final BrazeGeofenceManager manager;

    public GeofenceManagerThunk(BrazeGeofenceManager brazeGeofenceManager, int i) {
        this.kind = i;
        this.manager = brazeGeofenceManager;
    }

    @Override
    public final Object invoke() {
        // Kind 3 and any unlisted value both reach v.
        switch (kind) {
            case 0:
                return BrazeGeofenceManager.r(this.manager);
            case 1:
                return BrazeGeofenceManager.a(this.manager);
            case 2:
                return BrazeGeofenceManager.t(this.manager);
            default:
                return BrazeGeofenceManager.v(this.manager);
        }
    }
}
