/*
 * Wraps a JSON object whose "subscriptions" array Gson turns into a list of Subscription entries;
 * the list is null when the key is absent.
 */
package us.brinonex.elsa.api.user.server.model.receive.purchase;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Subcriptions {
    @SerializedName("subscriptions")
    private List<Subscription> subscriptions;

    public Subcriptions() {
    }

    public Subcriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
