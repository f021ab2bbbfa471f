package app.storage.callbacks;

import com.braze.storage.TriggerDataStoreProvider$Companion;
import com.braze.storage.a2_2;
import com.braze.storage.b1_2;
import com.braze.storage.b3_2;
import com.braze.storage.g0_2;
import com.braze.storage.h3;
import com.braze.storage.i2_2;

import kotlin.jvm.functions.Function0;

/**
 * Argument-free deferred call. Despite the name, only selectors 0–3 reach
 * TriggerDataStoreProvider. Selectors 4–29 go to other storage classes.
 */
public final class TriggerStorageFunction implements Function0 {
    public final int selector;

    public TriggerStorageFunction(int i) {
        this.selector = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return TriggerDataStoreProvider$Companion.g();
            case 1:
                return TriggerDataStoreProvider$Companion.d();
            case 2:
                return TriggerDataStoreProvider$Companion.c();
            case 3:
                return TriggerDataStoreProvider$Companion.j();
            case 4:
                return a2_2.a();
            case 5:
                return a2_2.b();
            case 6:
                return a2_2.c();
            case 7:
                return com.braze.storage.b_2.b();
            case 8:
                return b1_2.b();
            case 9:
                return b1_2.c();
            case 10:
                return b1_2.a();
            case 11:
                return b3_2.S();
            case 12:
                return b3_2.Q();
            case 13:
                return b3_2.R();
            case 14:
                return b3_2.T();
            case 15:
                return b3_2.b();
            case 16:
                return b3_2.c();
            case 17:
                return b3_2.x();
            case 18:
                return b3_2.h();
            case 19:
                return b3_2.O();
            case 20:
                return b3_2.P();
            // Selectors 21 and 22 both call g0_2.a, but only 22 passes the message string, so they
            // are not interchangeable.
            case 21:
                return g0_2.a();
            case 22:
                return g0_2.a("Failed to read all data from DataStore");
            case 23:
                return h3.d();
            case 24:
                return h3.a();
            case 25:
                return h3.b();
            case 26:
                return i2_2.a();
            case 27:
                return i2_2.b();
            case 28:
                return i2_2.c();
            // Reached by 29 and by any value outside 0–28.
            default:
                return i2_2.d();
        }
    }
}
