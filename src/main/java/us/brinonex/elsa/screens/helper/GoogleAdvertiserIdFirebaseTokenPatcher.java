package us.brinonex.elsa.screens.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.appsflyer.AppsFlyerTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.utils.StringUtils;

// Sends the Google Advertiser ID, Firebase Token and AppsFlyer ID of the current user to the server.
public class GoogleAdvertiserIdFirebaseTokenPatcher extends AsyncTask<String, Integer, String> {
    private final Preference preference;
    private final boolean silent;
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;

    public GoogleAdvertiserIdFirebaseTokenPatcher(Activity activity, Preference preference) {
        this(activity, preference, false);
    }

    public GoogleAdvertiserIdFirebaseTokenPatcher(Activity activity, Preference preference, boolean silent) {
        this.activity = activity;
        this.preference = preference;
        this.silent = silent;
    }

    @Override
    protected String doInBackground(String... params) {
        // When the ID lookup fails, a non-silent run still marks the patch as done. In a silent
        // run the status is never written, so later runs can try again.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        } catch (IOException e) {
            if (!silent) {
                preference.updateAdvertisingIdFirebaseTokenPatchStatus(true);
            }
        } catch (GooglePlayServicesNotAvailableException e) {
            if (!silent) {
                preference.updateAdvertisingIdFirebaseTokenPatchStatus(true);
            }
        } catch (GooglePlayServicesRepairableException e) {
            if (!silent) {
                preference.updateAdvertisingIdFirebaseTokenPatchStatus(true);
            }
        }
        // An empty string stands for "no ID"; onPostExecute turns it into null before sending.
        String id = adInfo != null ? adInfo.getId() : "";
        return id;
    }

    @Override
    protected void onPostExecute(String advertisingIdFromGoogle) {
        String advertisingId = (StringUtils.isNullOrEmpty(advertisingIdFromGoogle)) ? null : advertisingIdFromGoogle;
        String firebaseInstanceId = FirebaseInstanceId.getInstance().getToken();

        String appsFlyerId = null;
        if (AppsFlyerTracker.isEnabled()) {
            // The AppsFlyer ID is read only when that tracker is enabled. Otherwise, or when it is
            // empty, null is sent.
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        }
        String afId = (StringUtils.isNullOrEmpty(appsFlyerId)) ? null : appsFlyerId;

        // Update the Google Advertiser ID and Google Firebase Instance Id on server for the current user.
        AccountUpgradeBody accountUpgradeBody = new AccountUpgradeBody(advertisingId, firebaseInstanceId,
                afId, "us.brinonex.elsa");

        Call<AccountUpgradeResult> accountUpgradeCall = UserServerClientConfig.getUserServerInterface().accountUpgradeCall(accountUpgradeBody);
        accountUpgradeCall.enqueue(new CustomCallback<AccountUpgradeResult>() {
            @Override
            public void response(Call<AccountUpgradeResult> call, Response<AccountUpgradeResult> response) {
                // The status is recorded only on success in a non-silent run. Failures are
                // ignored, so the patch stays pending.
                if (response.isSuccessful() && !silent) {
                    preference.updateAdvertisingIdFirebaseTokenPatchStatus(true);
                }
            }

            @Override
            public void failure(Call<AccountUpgradeResult> call, Throwable t) {

            }
        });
    }
}
