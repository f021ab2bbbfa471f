package us.brinonex.elsa.screens.helper;

import common.app.core.purchase.update.SubscriptionUpdater;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.ContentPrefs;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Downloads content, user state and subscriptions and reports the result to a callback.
 */
public class ContentDownloadHelper {
    /**
     * Package-visible so the listener classes can read the screen and the callback.
     */
    final ScreenBase screen;
    ContentDownloadCallBack callBack;

    public ContentDownloadHelper(ScreenBase screen) {
        this.screen = screen;
    }

    /**
     * Download modules, or load user state or subscriptions when contents are already available
     */
    public void downloadContent(boolean isForceRefresh) {
        // Assumes the preference store is registered; a null value here would throw.
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        ContentPrefs contentPrefs = preference.getContentPrefs();
        final UserStateHandler userStateHandler = new UserStateHandler(screen, preference);

        // Uses cached content unless a refresh is forced. With content present it fetches only
        // what is missing, so if user state and subscriptions both exist, no callback fires.
        if (!isForceRefresh && contentPrefs.isContentsAvailable()) {
            // Show progress
            if (userStateHandler.getUserState() == null) {
                final CustomProgressDialog progressDialog = AlertUtils
                        .getCustomProgressDialog(screen, screen.getResources().getString(R.string.loading_user_info));
                progressDialog.show();

                // Fetch user data
                userStateHandler.fetchUserState(new UserStateFetchListener(this, progressDialog, userStateHandler));
            } else if ((preference.getUserSessionInfo() != null) && (preference.getUserSessionInfo().isUserLoggedIn()) &&
                    preference.getAvailableSubscriptions() == null) {
                // Load if the user is signed in and the subscriptions hasn't been initialized yet
                final CustomProgressDialog progressDialog = AlertUtils
                        .getCustomProgressDialog(screen, screen.getResources().getString(R.string.loading_subscriptions));
                progressDialog.show();

                // Fetch all subscription
                SubscriptionUpdater.checkForUpdate(new SuccessFailureCallback() {
                    @Override
                    public void onSuccess() {
                        dismissDialog(progressDialog);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure() {
                        dismissDialog(progressDialog);

                        if (callBack != null) {
                            callBack.onFailure(screen.getResources().getString(R.string.fetch_subscription_failed),
                                    screen.getResources().getString(R.string.fetch_retry));
                        }
                    }
                });
            }
        } else {
            final CustomProgressDialog progressDialog = AlertUtils
                    .getCustomProgressDialog(screen, screen.getResources().getString(R.string.loading));
            // A full download cannot be cancelled by the user, unlike the lighter loads above.
            progressDialog.setCancelable(false);
            progressDialog.show();

            ModuleDownloader moduleDownloader = new ModuleDownloader(screen, preference);
            moduleDownloader.downloadModules(new ModuleDownloader.ModuleDownloaderCallBack() {
                @Override
                public void onSuccess() {
                    // Here the callback runs before the dialog is dismissed, the opposite order to
                    // the subscription path.
                    if (callBack != null) {
                        callBack.onSuccess();
                    }

                    dismissDialog(progressDialog);
                }

                @Override
                public void onFailure(String msg, String retryText) {
                    if (callBack != null) {
                        // Empty messages from the downloader are replaced with the default failure
                        // and retry text.
                        callBack.onFailure(StringUtils.isNullOrEmpty(msg) ? screen.getResources().getString(R.string.download_failed) : msg,
                                StringUtils.isNullOrEmpty(retryText) ? screen.getResources().getString(R.string.download_retry) : retryText);
                    }

                    dismissDialog(progressDialog);
                }
            }, contentPrefs.isContentsAvailable() && isForceRefresh);
        }
    }

    /**
     * Set request callback
     */
    public void setResult(ContentDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    final void dismissDialog(CustomProgressDialog progressDialog) {
        // It cancels only while the activity is open and the dialog is showing, so a late callback
        // does not touch a closed window.
        if (!screen.isActivityClosed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public interface ContentDownloadCallBack {
        void onSuccess();

        void onFailure(String msg, String retryText);
    }
}
