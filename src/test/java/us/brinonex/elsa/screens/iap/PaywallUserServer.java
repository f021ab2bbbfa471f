/*
 * Answers the paywall tests' requests to the user server and leaves the rest to the base server. A
 * POST to v1/purchase is always recorded, then checked against ShadowPlayStore by its receipt
 * token. Once a receipt has been granted, GETs of v1/purchase return the granted list; until then
 * they fall through as well. Access is synchronized because the server answers on its own threads
 * while tests read the count from the test thread.
 */
package us.brinonex.elsa.screens.iap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.servers.UserServer;

/**
 * The local user server, noting the purchases posted to it for the paywall tests. A posted Google Play
 * receipt is granted only when the test's own call made it paid in the Play store stand-in; every other
 * receipt is refused. Granted plans are then listed as the user's subscriptions.
 */
class PaywallUserServer extends UserServer {
    final List<JsonObject> purchasesPosted = new ArrayList<>();
    private final JsonArray granted = new JsonArray();

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        // Method and path are joined into one key, e.g. "POST v1/purchase", using the path helper
        // from the base server.
        String call = request.getMethod() + " " + path(request);
        if (call.equals("POST v1/purchase")) {
            JsonObject item = body(request);
            purchasesPosted.add(item);
            // A receipt not known to the store skips the grant and falls through to the base
            // server's answer.
            if (ShadowPlayStore.isPaid(str(item, "receipt"))) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("subscription", str(item, "sku"));
                subscription.addProperty("created_at", "20260101T000000");
                subscription.addProperty("days_to_end", 365);
                granted.add(subscription);
                // A grant answers 201 with an empty JSON object, and the granted plan stays in the
                // list for every later GET.
                return json(201, new JsonObject());
            }
        }
        // The size check keeps the base server's answer for GETs until something has been granted.
        if (call.equals("GET v1/purchase") && granted.size() > 0) {
            JsonObject result = new JsonObject();
            result.add("subscriptions", granted);
            return json(200, result);
        }
        return super.dispatch(request);
    }

    synchronized int purchaseCount() {
        // Counts every POST to v1/purchase, whether or not it was granted.
        return purchasesPosted.size();
    }
}
