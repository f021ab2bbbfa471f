package us.brinonex.elsa.screens.helper;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem;
import us.brinonex.elsa.api.user.server.model.receive.purchase.ResultMessage;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Posts a purchase to the server with up to five tries in total.
 */
public class PurchaseHelper {

    /**
     * Counting starts at 1, so retries stop after attempt 5.
     */
    public static void purchaseItem(InfoItem item, PurchaseHelperCallback purchaseCallback) {
        retryPurchase(item, purchaseCallback, 1);
    }

    private static void retryPurchase(final InfoItem item, final PurchaseHelperCallback purchaseCallback, final int count) {
        // With no app context or no item the call is dropped and the callback is never called.
        if(GlobalContext.getContext() == null || item == null){
            return;
        }

        Call<ResultMessage> purchaseCall = UserServerClientConfig.getUserServerInterface().postPurchase(item);
        purchaseCall.enqueue(new CustomCallback<ResultMessage>() {
            @Override
            public void response(Call<ResultMessage> call, Response<ResultMessage> response) {
                // 201 means newly purchased and 200 means already owned; any other code is
                // retried.
                if(response.code() == 201) {
                    // item is paid successful here
                    if(purchaseCallback != null){
                        purchaseCallback.onPurchased();
                    }
                } else if(response.code() == 200){
                    // Already purchased
                    if(purchaseCallback != null){
                        purchaseCallback.onAlreadyPurchased();
                    }
                } else {
                    // Attempts 1 to 4 retry at once with no delay; attempt 5 reports the server
                    // error.
                    if(count < 5){
                        retryPurchase(item, purchaseCallback, count+1);
                    } else {
                        // call was successful but there was error
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchaseFailed(RetrofitUtils.getErrorMessage(response));
                        }
                    }
                }
            }

            @Override
            public void failure(Call<ResultMessage> call, Throwable t) {
                // Retries only while a network is present; offline fails at once with "No
                // Network".
                if (NetworkUtils.isNetworkAvailable(false) && count < 5) {
                    retryPurchase(item, purchaseCallback, count+1);
                } else {
                    String errorMsg = !NetworkUtils.isNetworkAvailable(false)
                            ? "No Network" : t.getMessage();
                    if (purchaseCallback != null) {
                        purchaseCallback.onPurchaseFailed(errorMsg);
                    }
                }
            }
        });
    }

    public interface PurchaseHelperCallback {
        void onPurchased();
        void onAlreadyPurchased();
        void onPurchaseFailed(String message);
    }

    /**
     * Skipped when no analytics tracker is registered.
     */
    private static void setUserProperty(String id, Object value) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            analyticsTracker.setUserProperty(id, value);
        }
    }

    /**
     * No server call is made; it sets an analytics user property and reports success at once.
     */
    public static void purchaseFreeTrial(SuccessFailureCallback callback) {
        setUserProperty("abtest no_free_days", true);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
