package us.brinonex.elsa.screens.iap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The user server at the configured local address, for the paywall tests: it serves a two-plan
 * catalog, accepts every purchase posted to it (or rejects them all) and lists the yearly plan as the user's once one was
 * posted.
 */
class TestUserServer {
    static final String CATALOG = "[{\"sku\":\"pro_year\",\"title\":\"Pro year\",\"price\":\"59.99\","
            + "\"payment_options\":{\"google_play_store\":\"pro_one_year_membership\"}},"
            + "{\"sku\":\"pro_month\",\"title\":\"Pro month\",\"price\":\"9.99\","
            + "\"payment_options\":{\"google_play_store\":\"pro_one_month_membership\"}}]";

    private final MockWebServer server = new MockWebServer();
    final List<String> purchasesPosted = new ArrayList<>();
    volatile boolean rejectPurchases;

    void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v2/catalog")) {
                    return new MockResponse().setResponseCode(200).setBody(CATALOG);
                }
                if (path.startsWith("/v1/purchase") && "POST".equals(request.getMethod())) {
                    synchronized (purchasesPosted) {
                        purchasesPosted.add(request.getBody().readUtf8());
                    }
                    return rejectPurchases ? new MockResponse().setResponseCode(500).setBody("{}")
                            : new MockResponse().setResponseCode(201).setBody("{}");
                }
                if (path.startsWith("/v1/purchase")) {
                    synchronized (purchasesPosted) {
                        String owned = purchasesPosted.isEmpty() || rejectPurchases ? "" : "{\"subscription\":\"pro_one_year_membership\","
                                + "\"order_id\":\"GPA.1\",\"created_at\":\"20260101T000000\",\"days_to_end\":365}";
                        return new MockResponse().setResponseCode(200).setBody("{\"subscriptions\":[" + owned + "]}");
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(18483);
    }

    int purchaseCount() {
        synchronized (purchasesPosted) {
            return purchasesPosted.size();
        }
    }

    void stop() throws IOException {
        server.shutdown();
    }
}
