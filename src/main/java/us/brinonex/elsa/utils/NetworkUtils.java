/*
 * Answers connectivity questions through the ConnectivityManager of the application context held
 * in GlobalContext, using the NetworkInfo API. Every check goes through getActiveNetwork, which
 * returns null when there is no context, no manager or no active network. Every caller reads that
 * null as offline. The class also holds a static network-error flag, a rule for which HTTP codes
 * to retry, and a helper that shows a network error dialog.
 */
package us.brinonex.elsa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Connectivity checks against the application context held in GlobalContext.
 */
public class NetworkUtils {
    private static boolean networkError = false;

    public static void setNetworkError(boolean error) {
        networkError = error;
    }

    private static NetworkInfo getActiveNetwork() {
        Context context = GlobalContext.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        // The network must be connected, not merely present, so a network still connecting counts
        // as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "WiFi", "Mobile", "Other" or "None".
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // A network that is present but not connected reports "None", whatever its type.
        if (info == null || !info.isConnected()) {
            return "None";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            default:
                return "Other";
        }
    }

    /**
     * Server errors, timeouts and rate limits are worth another try; other codes are not.
     */
    public static boolean isRetryableCode(int httpCode) {
        // For example, 503 and 429 give true, while 404 and 400 give false. Every code of 500 or
        // more counts, including non-standard ones.
        return httpCode >= 500 || httpCode == 408 || httpCode == 429;
    }

    /**
     * Returns whether the network is up; when it is not and showToast is set, tells the user.
     */
    public static boolean isNetworkAvailable(boolean showToast) {
        boolean available = isNetworkAvailable();
        // The context is checked first because the toast message comes from the app's string
        // resources.
        if (!available && showToast && GlobalContext.getContext() != null) {
            AlertUtils.showToast(GlobalContext.getContext().getString(R.string.network_connection_alert));
        }
        return available;
    }

    public static void showNetworkErrorPopup(Activity activity, View rootLayout, String title, String message) {
        // Skipped for a finishing activity, so the dialog is not attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
