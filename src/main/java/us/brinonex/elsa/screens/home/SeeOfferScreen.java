/*
 * Starts ActivityWebView with the given address under the "url.address.key" extra.
 */
package us.brinonex.elsa.screens.home;

import android.app.Activity;
import android.content.Intent;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Opens an offer page in the app's web view screen.
 */
public class SeeOfferScreen {

    public static void callWebViewLoadUrl(Activity activity, String url) {
        // A null activity or a null or empty address starts nothing and fails silently.
        if (activity == null || StringUtils.isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityWebView.class);
        intent.putExtra("url.address.key", url);
        activity.startActivity(intent);
    }
}
