/*
 * Requests the user's purchases from the user server and, on a usable answer, stores the
 * subscriptions in preferences before calling onSuccess. The request is enqueued, so
 * checkForUpdate returns at once and the callback runs later; every other outcome ends in
 * onFailure.
 */
package common.app.core.purchase.update;

import retrofit2.Call;
import retrofit2.Response;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subcriptions;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;

/**
 * Reloads the user's subscriptions from the user server into the preferences.
 */
public class SubscriptionUpdater {

    public static void checkForUpdate(final SubscriptionUpdateCallback callback) {
        UserServerClientConfig.getUserServerInterface().getPurchase().enqueue(new CustomCallback<Subcriptions>() {
            @Override
            public void response(Call<Subcriptions> call, Response<Subcriptions> response) {
                // The preference store is looked up when the answer arrives; if it is missing,
                // nothing is saved and the caller gets onFailure even though the server answered.
                Preference preference = GlobalContext.get(GlobalContext.PREFS);
                if (response.isSuccessful() && response.body() != null && preference != null) {
                    preference.saveSubscriptions(response.body().getSubscriptions());
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void failure(Call<Subcriptions> call, Throwable t) {
                callback.onFailure();
            }
        });
    }
}
