package dispatch;

import com.braze.managers.BrazeGeofenceManager;
import com.braze.models.BrazeGeofence;
import com.braze.storage.a2_2;

import kotlin.jvm.functions.Function0;

/**
 * Two-way switch over a held geofence.
 */
public final class GeofenceRecordThunk implements Function0 {
    public final int kind;
    public final BrazeGeofence geofence;

    public GeofenceRecordThunk(BrazeGeofence brazeGeofence, int i) {
        this.kind = i;
        this.geofence = brazeGeofence;
    }

    @Override
    public final Object invoke() {
        // Kind 0 goes to the geofence manager; every other value goes to the storage helper.
        switch (kind) {
            case 0:
                return BrazeGeofenceManager.n(this.geofence);
            default:
                return a2_2.a(this.geofence);
        }
    }
}
