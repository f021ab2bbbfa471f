package com.syvinor.shake.internal;

import android.app.Application;

import com.syvinor.shake.ShakeGlobalReportConfiguration;
import com.syvinor.shake.ShakeInfo;
import com.syvinor.shake.chat.UnreadChatMessagesListener;

/**
 * Process-wide SDK state held in statics. Plain fields are not persisted, while the prefs-backed
 * flags read false whenever ServiceLocator has no prefs yet.
 */
public abstract class ShakeGlobals {

  private static String apiKey;
  private static String appId;
  private static String userEmail;

  private static boolean reportingEnabled;
  private static boolean chatEnabled;
  private static boolean voiceEnabled;
  /**
   * Shake detection starts enabled, unlike every other flag here, which starts false.
   */
  private static boolean shakeEnabled = true;
  private static boolean recording;
  private static boolean supportEnabled;
  private static boolean debugMode;
  private static boolean screenshotsEnabled;
  private static boolean apiKeyInvalid;
  private static boolean appArchived;

  private static UnreadChatMessagesListener unreadListener;

  private static Application application;
  private static final ShakeGlobalReportConfiguration globalConfig = new GlobalReportConfig();
  private static ShakeInfo info;

  public static void setInfo(ShakeInfo shakeInfo) {
    info = shakeInfo;
  }

  public static ShakeGlobalReportConfiguration getGlobalConfig() {
    return globalConfig;
  }

  public static ShakeInfo getInfo() {
    return info;
  }

  public static void setAppId(String id) {
    appId = id;
  }

  public static String getAppId() {
    return appId;
  }

  /**
   * Writes are dropped silently when no prefs exist, so setting this before prefs are available
   * has no lasting effect.
   */
  public static void setNotificationsEnabled(boolean enabled) {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      prefs.notificationsFlag().setEnabled(enabled);
    }
  }

  public static boolean isNotificationsEnabled() {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      return prefs.notificationsFlag().isEnabled();
    } else {
      return false;
    }
  }

  /**
   * This value comes from prefs and can differ from isVoiceEnabledFlag, which reads the local
   * voiceEnabled field.
   */
  public static boolean isVoiceEnabled() {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      return prefs.voiceFlag().isEnabled();
    } else {
      return false;
    }
  }

  public static boolean isRecording() {
    return recording;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static boolean isChatEnabled() {
    return chatEnabled;
  }

  public static boolean isVoiceEnabledFlag() {
    return voiceEnabled;
  }

  public static boolean isShakeEnabled() {
    return shakeEnabled;
  }

  public static String getUserEmail() {
    return userEmail;
  }

  public static String getApiKey() {
    return apiKey;
  }

  public static String getShakeApiKey() {
    return getApiKey();
  }

  public static Application getApplication() {
    return application;
  }

  public static UnreadChatMessagesListener getUnreadListener() {
    return unreadListener;
  }

  public static boolean isReportingEnabled() {
    return reportingEnabled;
  }

  public static boolean isChatAvailable() {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      return prefs.remoteChatFlag().isEnabled();
    } else {
      return false;
    }
  }

  public static boolean isScreenshotsEnabled() {
    return screenshotsEnabled;
  }

  public static void setScreenshotsEnabled(boolean enabled) {
    screenshotsEnabled = enabled;
  }

  public static void setReportingEnabled(boolean enabled) {
    reportingEnabled = enabled;
  }

  /**
   * Listeners on the global configuration are told after the field is written, so they read the
   * new value.
   */
  public static void setShakeEnabled(boolean enabled) {
    shakeEnabled = enabled;

    globalConfig.onGlobalConfigurationChanged();
  }

  public static void setChatEnabled(boolean enabled) {
    chatEnabled = enabled;
  }

  public static void setVoiceEnabled(boolean enabled) {
    voiceEnabled = enabled;
  }

  /**
   * Despite its name this writes the remote chat flag that isChatAvailable reads, not
   * shakeEnabled.
   */
  public static void setShakeEnabledRemote(boolean enabled) {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      prefs.remoteChatFlag().setEnabled(enabled);
    }
  }

  public static void setVoiceEnabledRemote(boolean enabled) {
    ShakePrefs prefs = ServiceLocator.getPrefs();
    if (prefs != null) {
      prefs.voiceFlag().setEnabled(enabled);
    }
  }

  public static void setDebugMode(boolean enabled) {
    debugMode = enabled;
  }

  public static void setRecording(boolean enabled) {
    recording = enabled;
  }

  public static void setApiKey(String apiKey) {
    ShakeGlobals.apiKey = apiKey;
  }

  public static void setUserEmail(String userEmail) {
    ShakeGlobals.userEmail = userEmail;
  }

  /**
   * The new listener gets the current unread count at once, if a counter exists, instead of
   * waiting for the next change. Passing null clears the listener without a callback.
   */
  public static void setUnreadListener(UnreadChatMessagesListener listener) {
    unreadListener = listener;
    notifyUnreadCount(listener);
  }

  private static void notifyUnreadCount(UnreadChatMessagesListener listener) {
    TicketUnreadCounter unreadCounter = ServiceLocator.getTicketUnreadCounter();
    if (unreadCounter != null && listener != null) {
      listener.onUnreadMessagesCountChanged(unreadCounter.getUnreadCount());
    }
  }

  public static boolean isSupportEnabled() {
    return supportEnabled;
  }

  public static void setSupportEnabled(boolean enabled) {
    supportEnabled = enabled;
  }

  public static void setApplication(Application app) {
    application = app;
  }

  public static boolean isApiKeyInvalid() {
    return apiKeyInvalid;
  }

  public static void setApiKeyInvalid(boolean invalid) {
    apiKeyInvalid = invalid;
  }

  public static boolean isAppArchived() {
    return appArchived;
  }

  public static void setAppArchived(boolean archived) {
    appArchived = archived;
  }
}
