package com.syvinor.shake.internal;

import android.app.Activity;

import com.syvinor.shake.internal.domain.models.ActivityEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the start of the host app's activities as events.
 */
public class ActivityLogger {

  private final ShakeDao eventSender;
  private final FeatureFlagProvider settings;
  private final ExecutorService executor;

  public ActivityLogger(ShakeDao eventSender, FeatureFlagProvider settings) {
    this.eventSender = eventSender;
    this.settings = settings;
    this.executor = Executors.newCachedThreadPool();
  }

  /**
   * Events are skipped when logging is off and for the SDK's own activities, so its screens never
   * show in the log.
   */
  public void onActivityStarted(Activity activity) {
    if (!settings.isActivityLoggingEnabled()) {
      return;
    }

    String clazz = activity.getComponentName().getClassName();

    if (clazz.startsWith("com.syvinor.shake")) {
      return;
    }

    String[] components = clazz.split("[.]");

    // Only the simple class name is kept, for example "com.app.MainActivity" becomes
    // "MainActivity".
    String activityName = components[components.length - 1];

    ActivityEvent event = new ActivityEvent();
    event.setActivity(activityName);
    event.setMethod("onStart");
    event.setTimestamp(DateUtils.currentTimestamp());

    // Sending runs off the calling thread, since this is called from lifecycle callbacks. The
    // cached pool grows threads as needed.
    executor.execute(() -> eventSender.insertActivityEvent(event));
  }
}
