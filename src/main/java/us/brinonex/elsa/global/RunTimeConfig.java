package us.brinonex.elsa.global;

/**
 * Purpose: To store the configurations related to run time.
 */

public class RunTimeConfig {
    /**
     * All flags start false and last only as long as this object, which onActivityCreate replaces
     * on each call, so nothing here survives a restart.
     */
    private boolean networkInfoPopupShown = false;
    private boolean versionUpgradePopupShown = false;
    private boolean firstTimeRun = false;
    private boolean expireAlertDialogShown = false;
    /**
     * Not explicitly initialised, but a Java boolean field still defaults to false.
     */
    private boolean appOpenIntonationPopupShow;
    private boolean appOpenEventTracked = false;
    /**
     * No setter exists, so isOnBoardingV3 always returns false.
     */
    private boolean onBoardingV3 = false;
    /**
     * Held as a string, not a number; it starts at "2" until setOnBoardingVersion changes it.
     */
    private String onBoardingVersion = "2";
    private boolean onBoardingFlagUpdated = false;
    /**
     * Zero means no time has been recorded yet.
     */
    private long appLaunchStartTimeMillis = 0;
    private long contentDownloadTimeMillis = 0;
    private long sessionTime = 0;
    private long pauseTime = 0;
    private boolean homeScreenVisited = false;

    public long getSessionTime() {
        return sessionTime;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public boolean isHomeScreenVisited() {
        return homeScreenVisited;
    }

    public void setHomeScreenVisited(boolean homeScreenVisited) {
        this.homeScreenVisited = homeScreenVisited;
    }

    public boolean isNetworkInfoPopupShown() {
        return networkInfoPopupShown;
    }

    /**
     * Flags set through the on... methods are one-way; nothing here resets them to false.
     */
    public void onNetworkInfoPopupShown() {
        this.networkInfoPopupShown = true;
    }

    public boolean isVersionUpgradePopupShown() {
        return versionUpgradePopupShown;
    }

    public void onVersionUpgradePopupShown() {
        this.versionUpgradePopupShown = true;
    }

    public boolean isFirstTimeRun() {
        return firstTimeRun;
    }

    public void onFirstTimeRun() {
        this.firstTimeRun = true;
    }

    public boolean isExpireAlertDialogShown() {
        return expireAlertDialogShown;
    }

    public void onExpireAlertDilaogShown() {
        this.expireAlertDialogShown = true;
    }

    public boolean isAppOpenIntonationPopupShow() {
        return appOpenIntonationPopupShow;
    }

    public void setAppOpenIntonationPopupShow(boolean appOpenIntonationPopupShow) {
        this.appOpenIntonationPopupShow = appOpenIntonationPopupShow;
    }

    public boolean isAppOpenEventTracked() {
        return appOpenEventTracked;
    }

    public void setAppOpenEventTracked(boolean appOpenEventTracked) {
        this.appOpenEventTracked = appOpenEventTracked;
    }

    public String getOnBoardingVersion() {
        return onBoardingVersion;
    }

    public void setOnBoardingVersion(String onBoardingVersion) {
        this.onBoardingVersion = onBoardingVersion;
    }

    public boolean isOnBoardingFlagUpdated() {
        return onBoardingFlagUpdated;
    }

    public void setOnBoardingFlagUpdated(boolean onBoardingFlagUpdated) {
        this.onBoardingFlagUpdated = onBoardingFlagUpdated;
    }

    public boolean isOnBoardingV3() {
        return onBoardingV3;
    }

    public long getAppLaunchStartTimeMillis() {
        return appLaunchStartTimeMillis;
    }

    public void setAppLaunchStartTimeMillis(long appLaunchStartTimeMillis) {
        this.appLaunchStartTimeMillis = appLaunchStartTimeMillis;
    }

    public long getContentDownloadTimeMillis() {
        return contentDownloadTimeMillis;
    }

    public void setContentDownloadTimeMillis(long contentDownloadTimeMillis) {
        this.contentDownloadTimeMillis = contentDownloadTimeMillis;
    }
}
