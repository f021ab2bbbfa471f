package com.syvinor.shake.internal;

import com.syvinor.shake.ShakeInfo;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.internal.domain.models.deviceinfo.DeviceInfo;
import com.syvinor.shake.report.ReportType;
import com.syvinor.shake.report.ShakeFile;
import com.syvinor.shake.report.ShakeReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects device, user and app state into one report; setters return this for chaining.
 */
public class ShakeReportBuilder {

    private final FeatureFlagProvider state;
    private final ShakeInfo shakeInfo;
    private final DeviceInfo deviceInfo;
    private final BlackBoxRecorder blackBox;
    private final ActivityHistoryTracker activityHistory;
    private final ScreenProvider appState;
    private final ShakeFileLimiter fileLimiter;
    private final UserRepository userStore;

    private ReportType reportType;
    private List threads;
    private String clusterId;
    private ShakeReportData reportData;

    public ShakeReportBuilder(FeatureFlagProvider state, ShakeInfo shakeInfo,
                              DeviceInfo deviceInfo, BlackBoxRecorder blackBox,
                              ActivityHistoryTracker activityHistory, ScreenProvider appState,
                              ShakeFileLimiter fileLimiter, UserRepository userStore) {
        this.state = state;
        this.shakeInfo = shakeInfo;
        this.deviceInfo = deviceInfo;
        this.blackBox = blackBox;
        this.activityHistory = activityHistory;
        this.appState = appState;
        this.fileLimiter = fileLimiter;
        this.userStore = userStore;
    }

    public ShakeReportBuilder setReportType(ReportType reportType) {
        this.reportType = reportType;
        return this;
    }

    public ShakeReportBuilder setThreads(List threads) {
        this.threads = threads;
        return this;
    }

    public ShakeReportBuilder setClusterId(String clusterId) {
        this.clusterId = clusterId;
        return this;
    }

    public ShakeReportBuilder setReportData(ShakeReportData reportData) {
        this.reportData = reportData;
        return this;
    }

    /**
     * reportType must be set before build, or getValue throws a NullPointerException.
     */
    public ShakeReport build() {
        ShakeReport report = new ShakeReport();

        report.setReportType(reportType.getValue());

        report.setDevice(deviceInfo.getDevice());
        report.setOsVersion(deviceInfo.getOSVersion());
        report.setBuildVersion(deviceInfo.getBuildVersion());
        report.setLocale(deviceInfo.getLocale());
        report.setTimezone(deviceInfo.getTimeZone());
        report.setAppVersion(deviceInfo.getAppVersion());
        report.setBatteryLevel(deviceInfo.getBatteryLevel());
        report.setBatteryStatus(deviceInfo.getBatteryStatus());
        report.setNfcStatus(deviceInfo.getNfcStatus());
        report.setFontScale(deviceInfo.getFontScale());
        report.setAvailableMemory(deviceInfo.getAvailableMemory());
        report.setUsedMemory(deviceInfo.getUsedMemory());
        report.setUsedAppMemory(deviceInfo.getAppUsedMemory());
        report.setUsedDiskSpace(deviceInfo.getUsedDiskSpace());
        report.setAvailableDiskSpace(deviceInfo.getAvailableDiskSpace());
        report.setOrientation(deviceInfo.getOrientation());
        report.setDensity(deviceInfo.getDensity());
        report.setScreenWidth(deviceInfo.getScreenWidth());
        report.setScreenHeight(deviceInfo.getScreenHeight());
        report.setNetworkName(deviceInfo.getSSID());
        report.setNetworkType(deviceInfo.getNetworkType());
        report.setAuthentication(deviceInfo.getAuthentication());
        report.setPermissions(deviceInfo.getPermissions());
        report.setLowPowerModeEnabled(deviceInfo.isPowerSaveModeEnabled());
        // Timestamp is taken at build time, not when the report was requested.
        report.setIssueReportedTime(DateUtils.currentTimestamp());
        report.setShakeAppVersion(shakeInfo.getVersionName());
        // This is the shared static map, so later metadata changes show up in the report.
        report.setMetadata(ReportStore.getMetadata());
        report.setThreads(threads);
        report.setClusterId(clusterId);
        report.setBlackBox(blackBox.getSnapshot());

        List<String> tags = ShakeGlobals.getGlobalConfig().getTags();
        if (tags == null) {
            tags = new ArrayList<>();
        }
        // Tags are copied so later changes to the global list do not alter the report; a null list
        // becomes empty.
        report.setTags(new ArrayList<>(tags));

        // History is added only while the flag is on; otherwise the field stays unset.
        if (state.isActivityHistoryEnabled()) {
            report.setActivityHistory(activityHistory.getHistory());
        }

        if (reportData != null) {
            List<ShakeFile> shakeFiles = reportData.attachedFiles();
            if (shakeFiles != null) {
                // Files are filtered and capped; see ShakeFileLimiter.
                report.setLocalFiles(fileLimiter.selectFiles(shakeFiles));
            }
        }

        String currentView = appState.getCurrentView();
        // Blank views are left unset.
        if (!BodyTruncator.isBlank(currentView)) {
            report.setCurrentView(currentView);
        }

        // A blank user id is stored as an explicit null; with no user the field is left untouched.
        if (userStore.getCurrentUser() != null) {
            String userId = userStore.getCurrentUser().getUserId();
            if (!BodyTruncator.isBlank(userId)) {
                report.setUserId(userId);
            } else {
                report.setUserId(null);
            }
        }

        return report;
    }

}
