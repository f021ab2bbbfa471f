package us.brinonex.elsa.screens.iap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.servers.UserServer;

/**
 * The local user server with a two-plan catalog for the paywall tests. A posted Google Play
 * receipt is granted only when the test's Play store stand-in holds it as paid; granted plans are
 * then listed as the user's subscriptions.
 */
class PaywallUserServer extends UserServer {
    private static final String CATALOG = "[{\"sku\":\"pro_year\",\"title\":\"Pro year\",\"price\":\"59.99\","
            + "\"payment_options\":{\"google_play_store\":\"pro_one_year_membership\"}},"
            + "{\"sku\":\"pro_month\",\"title\":\"Pro month\",\"price\":\"9.99\","
            + "\"payment_options\":{\"google_play_store\":\"pro_one_month_membership\"}}]";

    final List<JsonObject> purchasesPosted = new ArrayList<>();
    private final JsonArray granted = new JsonArray();

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String call = request.getMethod() + " " + path(request);
        if (call.equals("GET v2/catalog")) {
            return json(200, JsonParser.parseString(CATALOG));
        }
        if (call.equals("POST v1/purchase")) {
            JsonObject item = body(request);
            purchasesPosted.add(item);
            if (!ShadowPlayStore.isPaid(str(item, "receipt"))) {
                return error(403, "Purchase not verified");
            }
            JsonObject subscription = new JsonObject();
            subscription.addProperty("subscription", str(item, "sku"));
            subscription.addProperty("created_at", "20260101T000000");
            subscription.addProperty("days_to_end", 365);
            granted.add(subscription);
            return json(201, new JsonObject());
        }
        if (call.equals("GET v1/purchase")) {
            JsonObject result = new JsonObject();
            result.add("subscriptions", granted);
            return json(200, result);
        }
        return super.dispatch(request);
    }

    synchronized int purchaseCount() {
        return purchasesPosted.size();
    }
}
