package us.brinonex.elsa.screens.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.receive.LogoutResult;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.global.GlobalContextConfigurator;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserCacheCleaner;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

public class LogoutHelper {
    private final Activity activity;
    private final Preference prefs;

    private boolean userInputEnabled;

    public LogoutHelper(Activity activity) {
        this.activity = activity;
        prefs = GlobalContext.get(GlobalContext.PREFS);
        userInputEnabled = true;
    }

    public void enableUserInput(boolean userInputEnabled) {
        this.userInputEnabled = userInputEnabled;
    }

    /**
     * Runs without a server call, because the session is already invalid; the token is only passed
     * to analytics as the reason.
     */
    public void forceLogoutOnSessionExpired(final String token) {
        recordAutoLogout(token);
        AlertUtils.showToast(activity.getString(R.string.session_expired));
        completeLogout();
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    /**
     * Callers are expected to disable input and show the dialog first. Every exit path dismisses
     * the dialog and re-enables input.
     */
    public void signOut(final boolean facebookLogout, final CustomProgressDialog customProgressDialog) {
        // With no network the logout is abandoned and local state is left untouched, so the user
        // stays signed in.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            customProgressDialog.dismiss();
            userInputEnabled = true;
            return;
        }

        // ask back-end to do the logout for us
        requestLogout(facebookLogout, customProgressDialog);
    }

    /**
     * Analytics are recorded before the cache is cleared, because the cleaner wipes the profile
     * that the logout event reports.
     */
    private void completeLogout() {
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordLogoutEvent(prefs.getUserProfile());
        }

        UserCacheCleaner.onLogout(prefs);
        // The launcher counts a user with a Parse user as signed in.
        ParseUser.logOut();
        // Global state is torn down before the launcher starts, so it builds fresh state with no
        // signed-in user.
        GlobalContextConfigurator.onAppExit();

        Intent intent = new Intent(activity, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void requestLogout(final boolean facebookLogout, final CustomProgressDialog customProgressDialog) {
        UserServerClientInterface userServerInterface = UserServerClientConfig.getUserServerInterface();
        userServerInterface.logout().enqueue(new CustomCallback<LogoutResult>() {
            @Override
            public void response(Call<LogoutResult> call, Response<LogoutResult> response) {
                // Local logout happens whenever the server answers, whatever the status code. The
                // Facebook path completes it later, from the token tracker.
                if (facebookLogout) {
                    logOutOfFacebook();
                } else {
                    completeLogout();
                }

                userInputEnabled = true;
                customProgressDialog.dismiss();
            }

            @Override
            public void failure(Call<LogoutResult> call, Throwable t) {
                // On failure nothing local is cleared, so the user stays signed in and can try
                // again.
                userInputEnabled = true;
                customProgressDialog.dismiss();

                // Show failure toast
                RetrofitUtils.showFailureToast(t);
            }
        });
    }

    private void logOutOfFacebook() {
        // Only log out of Facebook when there is a current access token.
        if (AccessToken.getCurrentAccessToken() != null) {
            // The tracker is started before logOut() so it sees the token change to null. It stops
            // itself after the first change so it cannot fire twice.
            new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if (currentAccessToken == null) {
                        // successfully logged out of facebook
                        completeLogout();
                    } else {
                        AlertUtils.showToast(activity.getResources().getString(R.string.something_went_wrong));
                    }

                    stopTracking();
                }

            }.startTracking();
            LoginManager.getInstance().logOut();
        } else {
            completeLogout();
        }
    }

    private void recordAutoLogout(String message) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            Map<String, String> eventParams = new HashMap<>();
            // An empty or null reason is left out, and the event is then sent with an empty
            // parameter map.
            if (!StringUtils.isNullOrEmpty(message)) {
                eventParams.put("Reason", message);
            }

            analyticsTracker.recordEventWithParams(AnalyticsEvent.AUTO_LOGOUT, eventParams);
        }
    }

}
