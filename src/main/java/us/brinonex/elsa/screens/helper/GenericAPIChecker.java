package us.brinonex.elsa.screens.helper;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.analytics.appsflyer.AppsFlyerTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody;
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult;
import us.brinonex.elsa.firestore.FireStoreAuthenticator;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Sends the app's generic ids (AppsFlyer id and package name) to the user server through the
 * account upgrade call, unless the stored preferences show all required keys were already patched.
 */
public class GenericAPIChecker {
    private final Activity activity;
    private Preference preferences;

    /**
     * Falls back to a fresh Preference when the global one is not registered, so preferences is
     * never null after construction.
     */
    public GenericAPIChecker(Activity activity) {
        this.activity = activity;
        preferences = GlobalContext.get(GlobalContext.PREFS);
        if (preferences == null) {
            preferences = new Preference(activity);
        }
    }

    public void doStatusCheck() {
        doStatusCheck(false);
    }

    public void doStatusCheck(boolean forcePatch) {
        if (preferences != null) {
            final List<String> patchedIds = preferences.getGenericIdsPatched();
            final List<String> idsRequired = getRequiredIdKeys();
            // Firestore authentication runs on every status check, whether or not a patch is
            // needed.
            new FireStoreAuthenticator().authenticate(null);

            //checking if all the ids are patched, else going to make the API call.
            //Also check if we are forcing the ids to be patched
            if (forcePatch || !allIdsPatched(idsRequired, patchedIds)) {
                String appsFlyerId = AppsFlyerTracker.isEnabled() ? AppsFlyerLib.getInstance().getAppsFlyerUID(activity) : null;
                // An empty AppsFlyer id is sent as null, the same as when the tracker is disabled.
                appsFlyerId = StringUtils.isNullOrEmpty(appsFlyerId) ? null : appsFlyerId;
                AccountUpgradeBody accountUpgradeBody = new AccountUpgradeBody(null, null, appsFlyerId, "us.brinonex.elsa");
                Call<AccountUpgradeResult> caller = UserServerClientConfig.getUserServerInterface().accountUpgradeCall(accountUpgradeBody);
                caller.enqueue(new CustomCallback<AccountUpgradeResult>() {
                    @Override
                    public void response(Call<AccountUpgradeResult> call, Response<AccountUpgradeResult> response) {
                        //If response is successful, setting the generic ids that got updated.
                        if (response.isSuccessful()) {
                            // Patched keys are stored only after a successful response, so a
                            // failure means the patch is tried again on the next check. The call
                            // itself is not retried.
                            preferences.setGenericIdsPatched(idsRequired);
                            recordPatchStatus(idsRequired, "success");
                        }
                    }

                    @Override
                    public void failure(Call<AccountUpgradeResult> call, Throwable t) {
                        String failureString = "failure : " + (t != null ? t.getLocalizedMessage() : "");
                        recordPatchStatus(idsRequired, failureString);
                    }
                });

            }
        }
    }

    //Getting the list of generic id keys.
    private static final List<String> getRequiredIdKeys() {
        List<String> idList = new ArrayList<>();
        idList.add("appsflyer_id");
        idList.add("app_id");

        return idList;
    }

    /**
     * Method tracks whether the generic ids has been patched or not.
     *
     * @param idsRequired List of id keys that needs to be patched.
     * @param status      Status text to record.
     */
    private void recordPatchStatus(List<String> idsRequired, String status) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker == null) {
            return;
        }
        Map parameters = new HashMap<>();
        parameters.put("Patch Id List", GsonFactory.get().toJson(idsRequired));
        parameters.put("Status", status);
        analyticsTracker.recordEventWithParams(AnalyticsEvent.GENERIC_IDS_PATCHED, parameters);
    }

    //Method checks whether all the required Ids are patched
    private boolean allIdsPatched(List<String> requiredIds, List<String> patchedIds) {
        if (patchedIds == null || patchedIds.isEmpty()) {
            return false;
        }

        for (String requiredIdKey : requiredIds) {
            if (!containsId(requiredIdKey, patchedIds)) {
                return false;
            }
        }

        return true;
    }

    //Method to check whether an Id key is present there in the patched ids list.
    private boolean containsId(String idKey, List<String> patchedIds) {
        for (String patchedId : patchedIds) {
            if (patchedId.equals(idKey)) {
                return true;
            }
        }
        return false;
    }
}
