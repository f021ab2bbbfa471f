package app.braze.calls;

import android.content.Context;

import com.braze.Braze;
import com.braze.configuration.CachedConfigurationProvider;
import com.braze.events.IValueCallback;
import com.braze.models.inappmessage.IInAppMessage;
import com.braze.storage.n1_2;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Three untyped slots whose meaning depends entirely on opcode. arg$braze holds a Braze only in
 * the sense of a first argument; for case 0 it is a List, and Braze is the second argument.
 */
public final class BrazeTripleCall implements Function0 {
    public final Object arg$braze;
    public final Object arg$second;
    public final Object arg$third;
    public final int $opcode;

    public BrazeTripleCall(Object first, Object second, Object third, int opcode) {
        this.$opcode = opcode;
        this.arg$braze = first;
        this.arg$second = second;
        this.arg$third = third;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Cases 4 and 5 call overloads of the same method, chosen by the static type of the cast
        // on the second argument.
        switch (this.$opcode) {
            case 0:
                return Braze.z0((List) this.arg$braze, (Braze) this.arg$second, (IValueCallback) this.arg$third);
            case 1:
                return com.braze.communication.e_2.a((com.braze.requests.util.d_2) this.arg$braze, (Map) this.arg$second, (JSONObject) this.arg$third);
            case 2:
                // The third argument is forwarded uncast, so any object type is accepted for cases
                // 2 and 3.
                return CachedConfigurationProvider.c((com.braze.configuration.d_2) this.arg$braze, (String) this.arg$second, this.arg$third);
            case 3:
                return com.braze.events.d_2.a((com.braze.events.d_2) this.arg$braze, (Class) this.arg$second, this.arg$third);
            case 4:
                return com.braze.requests.e_2.a((com.braze.requests.e_2) this.arg$braze, (IInAppMessage) this.arg$second, (String) this.arg$third);
            case 5:
                return com.braze.requests.e_2.a((com.braze.requests.e_2) this.arg$braze, (com.braze.models.response.c_2) this.arg$second, (String) this.arg$third);
            // Opcodes 6 and beyond, and negatives, treat the first slot as a Context.
            default:
                return n1_2.a((Context) this.arg$braze, (String) this.arg$second, (String) this.arg$third);
        }
    }
}
