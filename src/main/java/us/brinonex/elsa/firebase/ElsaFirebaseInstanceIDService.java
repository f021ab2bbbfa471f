package us.brinonex.elsa.firebase;

import com.appsflyer.i;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.api.user.server.client.UserApiClient;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.tracking.flags.FeatureFlags;
import us.brinonex.elsa.store.StoreChannel;
import us.brinonex.elsa.store.StoreConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.network.ApiCallback;

public class ElsaFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        String refreshedToken = instance.d();
        upgradeAccount(refreshedToken);

        // Track to appsflyer
        if (FeatureFlags.isEnabled()) {
            // Forwarded only when the feature flag is on and the build is for the Google Play
            // channel.
            if (StoreConfig.channel == StoreChannel.GOOGLE_PLAY) {
                i
                        .c()
                        .b(getApplicationContext(), refreshedToken);
            }
        }
    }

    private void upgradeAccount(String refreshedToken) {
        // Get user profile
        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        // Without a logged-in session there is nothing to attach the token to, so a refresh before
        // login is not sent to the server.
        if ((userProfile == null) || (userProfile.getSession() == null)) {
            return;
        }

        // Send the refreshed token to the server
        AccountUpgradeBody accountUpgradeBody = new AccountUpgradeBody(refreshedToken);
        Call<AccountUpgradeResult> call = UserApiClient.getInstance().upgradeAccount(accountUpgradeBody);
        // The call is enqueued and runs asynchronously, so the tracking below does not wait for
        // it.
        call.enqueue(new ApiCallback<AccountUpgradeResult>() {
            // The result is ignored and a failure is not retried, so a lost update waits for the
            // next token refresh.
            @Override
            public void onResponse(Call<AccountUpgradeResult> call, Response<AccountUpgradeResult> response) {
                // Do nothing
            }

            @Override
            public void onFailure(Call<AccountUpgradeResult> call, Throwable t) {
                // Do nothing
            }
        });
    }
}
