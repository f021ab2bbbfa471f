package us.brinonex.elsa.screens.helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.RefreshTokenBody;
import us.brinonex.elsa.api.user.server.model.receive.RefreshSessionResults;
import us.brinonex.elsa.firebase.FirebaseRemoteConfigKeyFetcher;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.ContentPrefs;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.login.LogoutHelper;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Runs the start-up status checks: session expiry, session refresh, content refresh, pending
 * referral and forced upgrade. The inProgress flag is set while a check runs and cleared on every
 * path that ends it, including inside async callbacks.
 */
public class GenericStatusChecker {
    private final ScreenBase screen;
    private final InviteFriendHelper inviteFriendHelper;
    private final Preference preferences;
    private boolean inProgress;

    public GenericStatusChecker(ScreenBase screen, InviteFriendHelper inviteFriendHelper) {
        this.screen = screen;
        this.inviteFriendHelper = inviteFriendHelper;
        this.preferences = GlobalContext.get(GlobalContext.PREFS);
        new InviteFriendHelper(screen, preferences);
        this.inProgress = false;
    }

    /**
     * Returns at once, leaving inProgress untouched, when there are no preferences, no session or
     * no network. statusCheckFinishedCallback is called only after a successful module download,
     * never on the other paths.
     */
    public void doStatusCheck(final StatusCheckFinishedCallback statusCheckFinishedCallback) {
        if (preferences == null) {
            return;
        }

        final UserSessionInfo userSessionInfo = preferences.getUserSessionInfo();

        if ((userSessionInfo == null) || (!NetworkUtils.isNetworkAvailable(false))) {
            return;
        }

        inProgress = true;

        // Clear the old lesson data, if any.
        LessonTracker.removeOldLessons();

        // Try to fetch the FB remote config data
        FirebaseRemoteConfigKeyFetcher firebaseRemoteConfigKeyFetcher = new FirebaseRemoteConfigKeyFetcher(this.screen);
        firebaseRemoteConfigKeyFetcher.execute();

        // Daily statistics sync.
        DayStatsHandler statsHandler = new DayStatsHandler();
        statsHandler.fetchDailyStatistics();

        // Check for session expiry days
        long lastUpdatedTime = userSessionInfo.getLastUpdatedTimeMillis();
        long daysExpired = DateUtils.getDaysPassed(lastUpdatedTime, System.currentTimeMillis());

        // User session expired (goes to login screen)
        if (daysExpired >= 30) {
            // Session expired
            LogoutHelper logoutHelper = new LogoutHelper(this.screen);
            logoutHelper.forceLogoutOnSessionExpired("Session Expired");
            inProgress = false;
            return;
        }

        ContentPrefs contentPrefs = preferences.getContentPrefs();
        // Content not cached.
        int contentMinsExpired = contentPrefs == null ? -1
                : DateUtils.getHoursExpired(contentPrefs.getContentUpdatedTime());
        // Check refresh session
        final int contentHoursExpired = contentMinsExpired;
        long hoursExpired = DateUtils.getHoursExpired(userSessionInfo.getLastUpdatedTimeMillis());
        // The session is refreshed at 12 hours or more. Content is then downloaded only inside the
        // response handler, so the new session is stored before the download starts. With a
        // 13-hour session and 30-hour content, the refresh runs first and the download follows.
        if (hoursExpired >= 12) {
            // 12 hours or more, refresh session.
            Call<RefreshSessionResults> refreshCall = UserServerClientConfig.getUserServerInterface()
                    .refreshSession(new RefreshTokenBody(userSessionInfo.getRefreshToken()));
            final long startTime = System.currentTimeMillis();
            refreshCall.enqueue(new Callback<RefreshSessionResults>() {
                @Override
                public void onResponse(Call<RefreshSessionResults> call, Response<RefreshSessionResults> response) {
                    // A failed response, or an activity that is already closed, ends the check.
                    // Only a 404 also forces a logout. Any other error keeps the old session.
                    if (!response.isSuccessful() || screen.isActivityClosed()) {
                        finishAppLoadTracking(startTime);
                        inProgress = false;
                        if (response.code() == 404) {
                            // User not found on the server
                            LogoutHelper logoutHelper = new LogoutHelper(screen);
                            logoutHelper.forceLogoutOnSessionExpired("User Not Found");
                            return;
                        }
                        return;
                    }

                    RefreshSessionResults results = response.body();
                    // The logged-in state is kept, and the new session and refresh token are
                    // stored with the current time. This resets both the 12-hour and the 30-day
                    // clocks.
                    preferences.setUserSessionInfo(
                            new UserSessionInfo(userSessionInfo.isUserLoggedIn(), results.getSession(),
                                    results.getRefreshToken(), System.currentTimeMillis()));
                    // This branch does not track app load time; downloadModules records only the
                    // content download time on success.
                    if (contentHoursExpired >= 24) {
                        downloadModules("", preferences, statusCheckFinishedCallback);
                    } else {
                        finishAppLoadTracking(startTime);
                        inProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<RefreshSessionResults> call, Throwable t) {
                    finishAppLoadTracking(startTime);
                    inProgress = false;
                }
            });
        } else if (contentHoursExpired >= 24) {
            // 24 hours or more, download content.
            downloadModules("", preferences, statusCheckFinishedCallback);
        } else if (inviteFriendHelper.hasPendingReferral()) {
            inviteFriendHelper.showFriendsReferralActivated();
            inProgress = false;
        } else {
            // Check forced version upgrade.
            if (VersionInfoChecker.needForceUpdate() &&
                    !GlobalContext.get(GlobalContext.RUN_TIME_CONFIG).isVersionUpgradePopupShown()) {
                VersionInfoChecker versionInfoChecker = new VersionInfoChecker(screen, new AlertUtils.YesNoCallBack() {
                    @Override
                    public void onYesButtonPress() {
                        inProgress = false;
                    }

                    @Override
                    public void onNoButtonPress() {
                        inProgress = false;
                    }
                });
                versionInfoChecker.showVersionUpgradeDialog();
                // The flag is cleared right after the dialog is shown, without waiting for a
                // button press, so a shown dialog does not count as a check in progress.
                inProgress = false;
            } else {
                inProgress = false;
            }
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    private void updateContentDownloadTime(long startTime) {
        if (GlobalContext.get(GlobalContext.RUN_TIME_CONFIG) != null) {
            long time = System.currentTimeMillis() - startTime;
            GlobalContext.get(GlobalContext.RUN_TIME_CONFIG).setContentDownloadTimeMillis(time);
        }
    }

    private void finishAppLoadTracking(long startTime) {
        updateContentDownloadTime(startTime);
        if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).trackAppLoadTimeEvent();
        }
    }

    /**
     * If the message is empty, the default "checking update" text is used. The non-cancelable
     * dialog blocks the screen until the download calls back. Nothing is shown if the activity is
     * already closed.
     */
    private void downloadModules(String message, Preference preferences, StatusCheckFinishedCallback statusCheckFinishedCallback) {
        if (screen.isActivityClosed()) {
            inProgress = false;
            return;
        }
        if (StringUtils.isNullOrEmpty(message)) {
            message = screen.getResources().getString(R.string.checking_update);
        }
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(screen, message);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final long startTime = System.currentTimeMillis();
        // Download modules.
        ModuleDownloader loadingEvaluationHandler = new ModuleDownloader(screen, preferences);
        loadingEvaluationHandler.downloadModules(new ModuleDownloader.ModuleDownloaderCallBack() {
            @Override
            public void onSuccess() {
                updateContentDownloadTime(startTime);
                inProgress = false;
                dismissProgressDialog(progressDialog);
                statusCheckFinishedCallback.updateScreen();
            }

            @Override
            public void onFailure(String message, String action) {
                updateContentDownloadTime(startTime);
                inProgress = false;
                dismissProgressDialog(progressDialog);
                AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                if (analyticsTracker != null) {
                    analyticsTracker.trackAppLoadTimeEvent();
                }
            }
        }, true);
    }

    /**
     * Cancelling is skipped when the activity has closed, so a dialog is never touched on a
     * finished screen.
     */
    private void dismissProgressDialog(CustomProgressDialog progressDialog) {
        if (!screen.isActivityClosed() && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public interface StatusCheckFinishedCallback {
        void updateScreen();
    }
}
