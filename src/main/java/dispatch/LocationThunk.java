package dispatch;

import com.braze.managers.BrazeGeofenceManager;
import com.braze.models.IBrazeLocation;

import kotlin.jvm.functions.Function0;

/**
 * Passes the held location to one of three static helpers, chosen by kind.
 */
public final class LocationThunk implements Function0 {
    public final int kind;
    public final IBrazeLocation location;

    public LocationThunk(IBrazeLocation iBrazeLocation, int i) {
        this.kind = i;
        this.location = iBrazeLocation;
    }

    @Override
    public final Object invoke() {
        // Kinds other than 0 and 1 all reach the outgoing event helper.
        switch (kind) {
            case 0:
                return BrazeGeofenceManager.F(this.location);
            case 1:
                return com.braze.managers.p_2.b(this.location);
            default:
                return com.braze.models.outgoing.event.a_2.b(this.location);
        }
    }
}
