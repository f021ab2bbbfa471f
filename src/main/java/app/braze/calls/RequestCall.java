package app.braze.calls;

import com.braze.Braze;
import com.braze.models.response.d_2;
import com.braze.requests.framework.g_2;
import com.braze.requests.framework.h_2;
import com.braze.requests.framework.i_2;
import com.braze.requests.framework.queue.c_2;

import kotlin.jvm.functions.Function0;

/**
 * first and second are untyped; invoke casts them per selector, so a mismatched pairing throws
 * ClassCastException only when invoked.
 */
public final class RequestCall implements Function0 {

    public final Object first;
    public final long time;
    public final Object second;
    public final int selector;

    public RequestCall(Object first, Object second, long time, int selector) {
        super();
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.time = time;
    }

    public RequestCall(h_2 first, long time, Object second, int selector) {
        super();
        this.selector = selector;
        this.first = first;
        this.time = time;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // Example: selector 0 expects first to be a Braze and second a String; selector 4 or
        // higher expects two h_2 values.
        switch (selector) {
            case 1: return com.braze.requests.framework.e_2.a((h_2) this.first, this.time, (d_2) this.second);

            case 0: return Braze.p0((Braze) this.first, (String) this.second, this.time);

            case 2: return com.braze.requests.framework.e_2.a((g_2) this.first, (h_2) this.second, this.time);

            case 3: return h_2.a((h_2) this.first, (i_2) this.second, this.time);

            default: return c_2.a((h_2) this.first, this.time, (h_2) this.second);
        }
    }
}
