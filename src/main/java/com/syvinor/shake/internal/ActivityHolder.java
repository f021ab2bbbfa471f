package com.syvinor.shake.internal;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the current activity weakly so the holder never keeps a finished activity alive. The ref
 * is null until setActivityRef is called.
 */
public class ActivityHolder {

  private WeakReference activityRef;
  private final ActivityHelper helper;

  public ActivityHolder(Context context) {
    helper = new ActivityHelper(context);
  }

  /**
   * Static accessors let collaborators such as TouchListenerDelegate read the fields without
   * widening their visibility.
   */
  public static WeakReference getActivityRef(ActivityHolder holder) {
    return holder.activityRef;
  }

  public static ActivityHelper getHelper(ActivityHolder holder) {
    return holder.helper;
  }

  public void setActivityRef(WeakReference weakReference) {
    activityRef = weakReference;
  }

  public ActivityCallback createSession() {
    return new TouchListenerDelegate(this);
  }
}
