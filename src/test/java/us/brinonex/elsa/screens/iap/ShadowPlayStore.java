package us.brinonex.elsa.screens.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play store seen by the billing client, for tests only: it lists the products a test gives
 * it and owns only the purchases a test makes. A bought product is paid only when the test says
 * so with {@link #payNextPurchase}; otherwise the purchase flow ends cancelled.
 */
@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowPlayStore {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase nextPurchase;
    static int purchaseFlows;

    private PurchasesUpdatedListener listener;

    static void reset() {
        products.clear();
        owned.clear();
        nextPurchase = null;
        purchaseFlows = 0;
    }

    static void addProduct(String sku, String price) throws JSONException {
        products.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\"}"));
    }

    static Purchase purchaseOf(String sku, String token, String accountId) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"us.brinonex.elsa\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"obfuscatedAccountId\":\"" + accountId + "\",\"acknowledged\":false}", "signature");
    }

    static void payNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    static void own(Purchase purchase) {
        owned.add(purchase);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    @Implementation
    protected void __constructor__(String version, boolean pendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));
    }

    @Implementation
    protected boolean isReady() {
        return true;
    }

    @Implementation
    protected void endConnection() {
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), found);
    }

    @Implementation
    protected Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchaseFlows++;
        if (nextPurchase != null) {
            Purchase paid = nextPurchase;
            nextPurchase = null;
            owned.add(paid);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases);
        } else {
            listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        }
        return result(BillingClient.BillingResponseCode.OK);
    }
}
