package app.functions;

import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.triggers.managers.h_2;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Wraps one of two map-based calls as a Function0, so the call runs only when invoke() is called.
 */
public final class MapTask implements Function0 {
    public final int selector;
    public final Map map;

    public MapTask(Map map, int i) {
        this.selector = i;
        this.map = map;
    }

    @Override
    public final Object invoke() {
        // Selector 0 picks the Firebase messaging call; any other value falls through to the
        // default branch.
        switch (selector) {
            case 0:
                return BrazeFirebaseMessagingService.Companion.k(map);
            default:
                return h_2.b(map);
        }
    }
}
