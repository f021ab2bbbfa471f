package us.brinonex.elsa.screens.iap;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.servers.UserServer;

/**
 * The local user server, noting the purchases posted to it for the paywall tests; it answers them
 * as it answers any (refused).
 */
class PaywallUserServer extends UserServer {
    final List<JsonObject> purchasesPosted = new ArrayList<>();

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ((request.getMethod() + " " + path(request)).equals("POST v1/purchase")) {
            purchasesPosted.add(body(request));
        }
        return super.dispatch(request);
    }

    synchronized int purchaseCount() {
        return purchasesPosted.size();
    }
}
