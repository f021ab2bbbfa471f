package com.syvinor.shake.internal.helpers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syvinor.shake.internal.AppVisibilityListener;

/**
 * Class that observes app lifecycle events. We can use it to detect when the app goes to the
 * background and when it comes to the foreground.
 */
public class BackgroundObserver implements LifecycleObserver {

    /**
     * Null until setListener is called; lifecycle events that arrive before then are dropped.
     */
    private AppVisibilityListener listener;
    private final LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();

    public void register() {
        // Observes the whole process, so ON_START and ON_STOP mean the first activity became
        // visible or the last one stopped, not any single activity.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStart() {
        if (listener != null) {
            listener.onAppForeground();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStop() {
        if (listener != null) {
            listener.onAppBackground();
        }
    }

    public void setListener(AppVisibilityListener listener) {
        this.listener = listener;
    }
}
