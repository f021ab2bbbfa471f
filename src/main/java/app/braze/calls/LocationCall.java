package app.braze.calls;

import com.braze.BrazeUser;

import kotlin.jvm.functions.Function0;

/**
 * Holds a name with coordinates in degrees as doubles; selector 0 calls BrazeUser.J and any other
 * value the outgoing-event helper.
 */
public final class LocationCall implements Function0 {

    public final double latitude;
    public final double longitude;
    public final String name;
    public final int selector;

    public LocationCall(String name, double latitude, double longitude, int selector) {
        super();
        this.selector = selector;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeUser.J(this.name, this.latitude, this.longitude);

            default: return com.braze.models.outgoing.event.a_2.b(this.name, this.latitude, this.longitude);
        }
    }
}
