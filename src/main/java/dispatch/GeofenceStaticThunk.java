package dispatch;

import com.braze.managers.BrazeGeofenceManager;
import com.braze.managers.b0_2;
import com.braze.managers.c1_2;
import com.braze.managers.g0_2;
import com.braze.managers.h0_2;
import com.braze.managers.h1_2;

import kotlin.jvm.functions.Function0;

/**
 * Holds no target object; kind alone picks a static call, across several manager classes.
 */
public final class GeofenceStaticThunk implements Function0 {
    public final int kind;

    public GeofenceStaticThunk(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Cases 0 to 28 are fixed; any other kind, including negatives, reaches h1_2.j.
        switch (kind) {
            case 0:
                return BrazeGeofenceManager.q();
            case 1:
                return BrazeGeofenceManager.o();
            case 2:
                return BrazeGeofenceManager.l();
            case 3:
                return BrazeGeofenceManager.j();
            case 4:
                return BrazeGeofenceManager.y();
            case 5:
                return BrazeGeofenceManager.m();
            case 6:
                return BrazeGeofenceManager.B();
            case 7:
                return BrazeGeofenceManager.u();
            case 8:
                return BrazeGeofenceManager.e();
            case 9:
                return BrazeGeofenceManager.p();
            case 10:
                return BrazeGeofenceManager.E();
            case 11:
                // These calls go through a null Companion reference, so they work only if the
                // called members are static; an instance member would throw NullPointerException.
                return ((BrazeGeofenceManager.Companion) null).a();
            case 12:
                return ((BrazeGeofenceManager.Companion) null).b();
            case 13:
                return ((BrazeGeofenceManager.Companion) null).c();
            case 14:
                return com.braze.managers.b_2.b();
            case 15:
                return b0_2.a();
            case 16:
                return com.braze.managers.c_2.b();
            case 17:
                return c1_2.a();
            case 18:
                return c1_2.b();
            case 19:
                return com.braze.managers.g_2.a();
            case 20:
                return g0_2.b();
            case 21:
                return g0_2.i();
            case 22:
                return g0_2.h();
            case 23:
                return g0_2.c();
            case 24:
                return g0_2.f();
            case 25:
                return g0_2.d();
            case 26:
                return g0_2.e();
            case 27:
                return h0_2.a();
            case 28:
                return h0_2.b();
            default:
                return h1_2.j();
        }
    }
}
