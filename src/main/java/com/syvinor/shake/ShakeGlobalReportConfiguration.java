package com.syvinor.shake;

import androidx.annotation.Keep;

import com.syvinor.shake.actions.ShakeHomeAction;
import com.syvinor.shake.form.ShakeForm;
import com.syvinor.shake.internal.ShakeDefaults;
import com.syvinor.shake.report.ShakeDismissListener;
import com.syvinor.shake.report.ShakeOpenListener;
import com.syvinor.shake.report.ShakeSubmitListener;
import com.syvinor.shake.theme.ShakeTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides basic reporting configuration methods.
 * It is highly recommended to set up these values based on wanted behaviours,
 * default values are used if properties are not set.
 */
@Keep
public abstract class ShakeGlobalReportConfiguration {

    /**
     * Listeners and tags are static, so every configuration instance shares them, and setting one
     * on any instance replaces it for all.
     */
    private static ShakeSubmitListener shakeSubmitListener;
    private static ShakeOpenListener shakeOpenListener;
    private static ShakeDismissListener shakeDismissListener;

    private static List<String> tags;

    /**
     * Form, theme, home subtitle and home actions stay null until first read or set; the validate
     * methods then fill in the defaults.
     */
    private ShakeForm shakeForm = null;
    private ShakeTheme theme = null;

    private Integer homeSubtitle = null;
    private String homeSubtitleValue = null;

    private ArrayList<ShakeHomeAction> homeActions = null;

    /**
     * Invocation flags below: only the device shake event is on by default; the screenshot and
     * right edge pan triggers start off.
     */
    private boolean showFloatingReportButton = false;

    private boolean invokeShakeOnShakeDeviceEvent = true;
    private boolean invokeShakeOnScreenshot = false;
    private boolean invokeShakeOnRightEdgePan = false;

    private boolean screenshotIncluded = true;
    /**
     * Default shake detection threshold; a new value reaches the subclass through
     * onShakeThresholdConfigurationChanged.
     */
    private int shakingThreshold = 600;

    private boolean enableBlackBox = true;
    private boolean enableActivityHistory = true;
    private boolean autoVideoRecording = false;
    private boolean enableSensitiveDataRedaction = true;
    private boolean enableConsoleLogs = true;

    /**
     * The SDK opens on the new report screen unless setDefaultScreen picks another.
     */
    private ShakeScreen defaultScreen = ShakeScreen.NEW;

    /**
     * Subclasses react to changes through these hooks; each setter calls its hook after it stores
     * the new value.
     */
    public abstract void onScreenRecordingConfigurationChanged();
    public abstract void onConsoleLogsEnabledChanged(boolean isEnabled);
    public abstract void onShakeThresholdConfigurationChanged(int threshold);
    public abstract void onGlobalConfigurationChanged();

    /**
     * A null or empty action list falls back to the defaults. Defaults are then applied to every
     * list, including one supplied by the caller, and the result replaces the field.
     */
    private void validateHomeActions() {
        if (homeActions == null || homeActions.size() == 0) {
            homeActions = ShakeDefaults.defaultHomeActions();
        }
        homeActions = ShakeDefaults.applyHomeActionDefaults(homeActions);
    }

    /**
     * Falls back to the built-in subtitle string resource when none is set, so getHomeSubtitle
     * never returns null.
     */
    private void validateHomeSubtitle() {
        if (homeSubtitle == null) {
            homeSubtitle = R.string.shake_sdk_home_subtitle;
        }
    }

    /**
     * A null form or a form with no components is replaced by the default form. The form is then
     * always normalized in place.
     */
    private void validateShakeForm() {
        if (shakeForm == null || shakeForm.getComponents().size() == 0) {
            shakeForm = ShakeDefaults.defaultForm();
        }
        ShakeDefaults.normalizeForm(shakeForm);
    }

    /**
     * Falls back to the default theme, so getTheme never returns null.
     */
    private void validateShakeTheme() {
        if (theme == null) {
            theme = ShakeDefaults.defaultTheme();
        }
    }

    /**
     * @return Get defaultScreen.
     */
    public ShakeScreen getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * @return Get home actions
     */
    public ArrayList<ShakeHomeAction> getHomeActions() {
        // Validating on read covers instances where setHomeActions was never called.
        validateHomeActions();
        return homeActions;
    }

    /**
     * @return Get home subtitle
     */
    public Integer getHomeSubtitle() {
        validateHomeSubtitle();
        return homeSubtitle;
    }

    /**
     * @return Get home subtitle
     */
    public String getHomeSubtitleValue() {
        // Unlike getHomeSubtitle, this value gets no default and may be null.
        return homeSubtitleValue;
    }

    /**
     * @return User defined callback for dismiss event
     */
    public ShakeDismissListener getShakeDismissListener() {
        return shakeDismissListener;
    }

    /**
     * @return Get shake form
     */
    public ShakeForm getShakeForm() {
        validateShakeForm();
        return shakeForm;
    }

    /**
     * @return Get user callback for open event
     */
    public ShakeOpenListener getShakeOpenListener() {
        return shakeOpenListener;
    }

    /**
     * @return User defined callback for submit event
     */
    public ShakeSubmitListener getShakeSubmitListener() {
        return shakeSubmitListener;
    }

    /**
     * @return Get threshold used for detection of shake events on device
     */
    public int getShakingThreshold() {
        return shakingThreshold;
    }

    /**
     * @return User defined list of strings (tags)
     */
    public List<String> getTags() {
        // May be null if setTags was never called.
        return tags;
    }

    /**
     * @return Get theme
     */
    public ShakeTheme getTheme() {
        validateShakeTheme();
        return theme;
    }

    /**
     *
     * @return gets whether a user chooses to use Auto Video Recording or Manual
     */
    public boolean isAutoVideoRecording() {
        return autoVideoRecording;
    }

    /**
     * Check if console logs are enabled.
     * @return Is SDK configured to watch for console logs, true by default
     */
    public boolean isConsoleLogsEnabled() {
        return enableConsoleLogs;
    }

    /**
     * @return Is SDK configured to watch for activity history, true by default
     */
    public boolean isEnableActivityHistory() {
        return enableActivityHistory;
    }

    /**
     * @return Is SDK configured to record custom events, true by default
     */
    public boolean isEnableBlackBox() {
        return enableBlackBox;
    }

    /**
     * @return Is SDK configured to invoke shake on right edge pan gesture
     */
    public boolean isInvokeShakeOnRightEdgePan() {
        return invokeShakeOnRightEdgePan;
    }

    /**
     * @return Whether SDK invokes shake on screenshot, false by default
     */
    public boolean isInvokeShakeOnScreenshot() {
        return invokeShakeOnScreenshot;
    }

    /**
     * @return Is SDK configured to invoke shake on device event
     */
    public boolean isInvokeShakeOnShakeDeviceEvent() {
        return invokeShakeOnShakeDeviceEvent;
    }

    /**
     * @return Is SDK configured to show screenshot on form
     */
    public boolean isScreenshotIncluded() {
        return screenshotIncluded;
    }

    /**
     * @return Is SDK configured to redact sensitive data.
     */
    public boolean isSensitiveDataRedactionEnabled() {
        return enableSensitiveDataRedaction;
    }

    /**
     * @return true if floating button is shown, false by default
     */
    public boolean isShowFloatingReportButton() {
        return showFloatingReportButton;
    }

    /**
     * whether user chooses to use Auto Video Recording or Manual
     * @param autoVideoRecording
     */
    public void setAutoVideoRecording(boolean autoVideoRecording) {
        this.autoVideoRecording = autoVideoRecording;
        onScreenRecordingConfigurationChanged();
    }

    /**
     * Enables watching for console logs, true by default
     * @param isEnabled Whether SDK should gather console logs or not.
     */
    public void setConsoleLogsEnabled(boolean isEnabled) {
        this.enableConsoleLogs = isEnabled;
        onConsoleLogsEnabledChanged(isEnabled);
    }

    /**
     * Default screen displayed when invoking SDK.
     * @param defaultScreen defined default screen (the one where SDK starts on invoke)
     */
    public void setDefaultScreen(ShakeScreen defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    /**
     * Enables watching for activity history, true by default
     * @param isEnabled Whether SDK should allow gathering history of activities or not.
     */
    public void setEnableActivityHistory(boolean isEnabled) {
        this.enableActivityHistory = isEnabled;
        onGlobalConfigurationChanged();
    }

    /**
     * Enables recording for custom events, true by default
     * @param isEnabled allow recording of {@link ShakeEvent}
     */
    public void setEnableBlackBox(boolean isEnabled) {
        this.enableBlackBox = isEnabled;
        onGlobalConfigurationChanged();
    }

    /**
     * List of actions that is shown at bottom of home screen
     * @param actions list of home actions
     */
    public void setHomeActions(ArrayList<ShakeHomeAction> actions) {
        this.homeActions = actions;
        // Passing null or an empty list restores the default actions.
        validateHomeActions();
    }

    /**
     * Home subtitle value.
     * @param entry home subtitle
     */
    public void setHomeSubtitle(Integer entry) {
        this.homeSubtitle = entry;
        // Passing null restores the default subtitle resource.
        validateHomeSubtitle();
    }

    /**
     * Home subtitle value.
     * @param entry home subtitle value
     */
    public void setHomeSubtitleValue(String entry) {
        this.homeSubtitleValue = entry;
    }

    /**
     * Enables invoking SDK on right edge pan gesture device event, default false
     * @param invokeOnDeviceEvent whether SDK should be invoked when right edge pan gesture detected
     */
    public void setInvokeShakeOnRightEdgePan(boolean invokeOnDeviceEvent) {
        this.invokeShakeOnRightEdgePan = invokeOnDeviceEvent;
        onGlobalConfigurationChanged();
    }

    /**
     * Enables invoking SDK on every screenshot, default false
     * @param invokeOnScreenshot whether SDK should be invoked on every screenshot detected
     */
    public void setInvokeShakeOnScreenshot(boolean invokeOnScreenshot) {
        this.invokeShakeOnScreenshot = invokeOnScreenshot;
        onGlobalConfigurationChanged();
    }

    /**
     * Enables invoking SDK on device event, default true
     * @param invokeOnDeviceEvent whether SDK should be invoked on device event
     */
    public void setInvokeShakeOnShakeDeviceEvent(boolean invokeOnDeviceEvent) {
        this.invokeShakeOnShakeDeviceEvent = invokeOnDeviceEvent;
        onGlobalConfigurationChanged();
    }

    /**
     * If set to true, include a screenshot when report form is displayed.
     * @param isIncluded Should screenshot be included with new report
     */
    public void setScreenshotIncluded(boolean isIncluded) {
        // No hook is called, so the change applies only where this flag is read later.
        this.screenshotIncluded = isIncluded;
    }

    /**
     *   Enables redaction of sensitive data.
     *   @param enableRedaction Whether SDK should filter/sanitize sensitive information and prevent capturing it.
     *   <b>true</b> by default
     */
    public void setSensitiveDataRedactionEnabled(boolean enableRedaction) {
        this.enableSensitiveDataRedaction = enableRedaction;
        onGlobalConfigurationChanged();
    }

    /**
     * Defined a callback for a dismiss event
     * @param entry listener for a dismiss event.
     */
    public void setShakeDismissListener(ShakeDismissListener entry) {
        shakeDismissListener = entry;
    }

    /**
     * Defined form
     * @param entry form (made out of ShakeFormItems)
     */
    public void setShakeForm(ShakeForm entry) {
        this.shakeForm = entry;
        // Passing null or an empty form restores the default form.
        validateShakeForm();
    }

    /**
     * Set OpenListener callback for open event.
     * @param entry open listener callback
     */
    public void setShakeOpenListener(ShakeOpenListener entry) {
        shakeOpenListener = entry;
    }

    /**
     * Defined a callback for a submit event
     * @param entry ShakeSubmitListener
     */
    public void setShakeSubmitListener(ShakeSubmitListener entry) {
        shakeSubmitListener = entry;
    }

    /**
     * Set threshold used for detection of shake events on device
     * @param entry threshold value
     */
    public void setShakingThreshold(int entry) {
        this.shakingThreshold = entry;
        // The hook gets the raw value; no range check is done here.
        onShakeThresholdConfigurationChanged(entry);
    }

    /**
     * Set flag for showing floating report button for invoking SDK report form, false by default.
     * @param isShown Should floating button be shown
     */
    public void setShowFloatingReportButton(boolean isShown) {
        this.showFloatingReportButton = isShown;
        onGlobalConfigurationChanged();
    }

    /**
     * Defined a tag list with all possible tags.
     * @param entry tags list
     */
    public void setTags(List<String> entry) {
        // The list reference is stored as given.
        tags = entry;
    }

    /**
     * Defines custom theme
     * @param entry theme with its main colors
     */
    public void setTheme(ShakeTheme entry) {
        this.theme = entry;
        // Passing null restores the default theme.
        validateShakeTheme();
    }
}
