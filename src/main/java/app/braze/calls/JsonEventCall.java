package app.braze.calls;

import com.braze.BrazeUser;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Pairs an event name with JSON properties; selector 0 goes to BrazeUser, anything else to the
 * outgoing-event helper.
 */
public final class JsonEventCall implements Function0 {

    public final JSONObject properties;
    public final String name;
    public final int selector;

    public JsonEventCall(String name, JSONObject properties, int selector) {
        super();
        this.selector = selector;
        this.name = name;
        this.properties = properties;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return BrazeUser.b(this.name, this.properties);

            default: return com.braze.models.outgoing.event.a_2.b(this.name, this.properties);
        }
    }
}
