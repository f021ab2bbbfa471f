/*
 * Replaces the billing client builder so that build() returns a Store, which answers every call at
 * once on the caller's thread. Products, owned purchases, the queued paid purchase and the flow
 * count are static, so all clients in a test share them until reset() runs. A test lists products
 * with addProduct, marks a purchase as paid with payNextPurchase or own, and reads purchaseFlows
 * afterwards. The user server asks isPaid from its own thread, which is why owned is synchronized.
 */
package us.brinonex.elsa.screens.iap;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Play store seen by the billing client, for tests only: BillingClient.newBuilder(..).build()
 * hands out a client that lists the products a test gives it and owns only the purchases a test
 * makes. A bought product is paid only when the test says so with {@link #payNextPurchase};
 * otherwise the purchase flow ends cancelled.
 */
@Implements(className = "com.android.billingclient.api.BillingClient$Builder", isInAndroidSdk = false)
public class ShadowPlayStore {
    /**
     * Kept in insertion order; querySkuDetailsAsync returns matches in this order.
     */
    private static final List<SkuDetails> products = new ArrayList<>();
    /**
     * Written by flows on the main thread and read by isPaid on the server's thread. The loop in
     * isPaid holds the list's lock because iterating a synchronized list needs it.
     */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    /**
     * At most one purchase waits; the next billing flow takes it and clears it.
     */
    private static Purchase nextPurchase;
    /**
     * Counts every launchBillingFlow call, paid or cancelled; reset sets it back to 0.
     */
    static int purchaseFlows;

    /**
     * Setters return the real builder so chained builder calls keep working.
     */
    @RealObject
    private BillingClient.Builder builder;
    /**
     * Set per builder by setListener and handed to the Store at build; if setListener is never
     * called before build, a later billing flow dereferences null and throws.
     */
    private PurchasesUpdatedListener listener;

    /**
     * BookPaywallSetup calls this before each test, so no product, purchase or count carries over
     * from the previous one.
     */
    static void reset() {
        products.clear();
        owned.clear();
        nextPurchase = null;
        purchaseFlows = 0;
    }

    /**
     * Uses a fixed micros value whatever the price string says.
     */
    static void addProduct(String sku, String price) throws JSONException {
        addProduct(sku, price, 4990000L);
    }

    static void addProduct(String sku, String price, long priceMicros) throws JSONException {
        // sku and price are pasted into JSON text as they are, so they must hold no quotes or
        // backslashes. Every product is a "subs" item in USD, titled with its sku.
        products.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + priceMicros + ",\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\"}"));
    }

    static Purchase purchaseOf(String sku, String token, String accountId) throws JSONException {
        // The token is both the purchase token that isPaid matches and part of the order id. The
        // purchase starts unacknowledged, and accountId goes into the account id field.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"us.brinonex.elsa\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"obfuscatedAccountId\":\"" + accountId + "\",\"acknowledged\":false}", "signature");
    }

    static void payNextPurchase(Purchase purchase) {
        // A second call before a flow replaces the first purchase instead of queueing both.
        nextPurchase = purchase;
    }

    static void own(Purchase purchase) {
        // Adds the purchase straight to owned, with no flow, so queries list it and isPaid finds
        // it.
        owned.add(purchase);
    }

    /**
     * Linear search by purchase token; a null token matches nothing.
     */
    static boolean isPaid(String purchaseToken) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult result(int code) {
        // Every result carries an empty debug message.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient.Builder enablePendingPurchases() {
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        // Ignores every other builder setting and always returns a new Store wired to this
        // builder's listener.
        return new Store(listener);
    }

    private static final class Store extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        Store(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Connects at once and reports OK, so callers never see a disconnected setup.
            connected = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
            // Requested skus that were never added are left out of the result without an error,
            // and the response is still OK when the result is empty.
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : products) {
                if (params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // skuType is ignored, and a copy of all owned purchases is returned so callers cannot
            // change the shared list.
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The params are ignored: a queued purchase is reported whatever sku was asked for.
            // Otherwise the listener gets USER_CANCELED with a null list. The launch itself always
            // returns OK.
            purchaseFlows++;
            if (nextPurchase != null) {
                Purchase paid = nextPurchase;
                nextPurchase = null;
                owned.add(paid);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(paid);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
            return result(BillingResponseCode.OK);
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is reported unsupported.
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            // Always reports OK; the purchase's acknowledged flag is left unchanged.
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            // Always reports ITEM_NOT_OWNED and leaves owned unchanged.
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                      PriceChangeConfirmationListener confirmationListener) {
            confirmationListener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
            // History is always empty, even after purchases.
            responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>());
        }
    }
}
