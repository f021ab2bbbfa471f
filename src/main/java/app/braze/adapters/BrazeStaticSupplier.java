package app.braze.adapters;

import com.braze.images.DefaultBrazeImageLoader;
import com.braze.managers.BrazeGeofenceManager;

import kotlin.jvm.functions.Function0;

/**
 * Stateless supplier over static calls; index alone picks which one runs on each invoke.
 */
public final class BrazeStaticSupplier implements Function0 {
    public final int index;

    public BrazeStaticSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Each index maps to exactly one static call, and changing a number changes which call
        // every caller that passes it gets.
        switch (index) {
            case 0:
                return com.braze.events.a_2.S();
            case 1:
                return com.braze.events.a_2.T();
            case 2:
                return com.braze.events.a_2.J();
            case 3:
                return com.braze.events.a_2.K();
            case 4:
                return com.braze.events.a_2.P();
            case 5:
                return com.braze.events.a_2.Q();
            case 6:
                return com.braze.events.a_2.Y();
            case 7:
                return com.braze.events.a_2.Z();
            case 8:
                return com.braze.events.d_2.b();
            case 9:
                return com.braze.events.internal.dispatchmanager.a_2.a();
            case 10:
                return DefaultBrazeImageLoader.c();
            case 11:
                return DefaultBrazeImageLoader.n();
            case 12:
                return DefaultBrazeImageLoader.o();
            case 13:
                return com.braze.images.a_2.b();
            case 14:
                return com.braze.images.c_2.a();
            case 15:
                return com.braze.images.d_2.a();
            case 16:
                return com.braze.images.d_2.b();
            case 17:
                return com.braze.images.d_2.c();
            case 18:
                return com.braze.images.d_2.d();
            case 19:
                return BrazeGeofenceManager.C();
            case 20:
                return BrazeGeofenceManager.f();
            case 21:
                return BrazeGeofenceManager.i();
            case 22:
                return BrazeGeofenceManager.h();
            case 23:
                return BrazeGeofenceManager.k();
            case 24:
                return BrazeGeofenceManager.w();
            case 25:
                return BrazeGeofenceManager.D();
            case 26:
                return BrazeGeofenceManager.A();
            case 27:
                return BrazeGeofenceManager.s();
            case 28:
                return BrazeGeofenceManager.z();
            // Any index above 28, including negatives, runs BrazeGeofenceManager.b.
            default:
                return BrazeGeofenceManager.b();
        }
    }
}
