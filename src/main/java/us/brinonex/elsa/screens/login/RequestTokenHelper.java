/*
 * Every token request ends in onFailure, called at once on the caller's thread. onToken is never
 * called from this class, and the url and activity are not used.
 */
package us.brinonex.elsa.screens.login;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * Stand-in for the device-integrity token service some sign-in calls may carry: the service is
 * not rebuilt, so every request reports a failure and the caller uses the untokened call.
 */
public class RequestTokenHelper {

    public interface TokenCallback {
        void onToken(@Nullable String token);

        void onFailure();
    }

    public void requestToken(String url, Activity activity, TokenCallback callback) {
        callback.onFailure();
    }
}
