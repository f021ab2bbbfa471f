package com.syvinor.shake.internal;

import android.app.Activity;

/**
 * Attaches the helper as touch listener on the held activity's decor view, or detaches it.
 */
public final class TouchListenerDelegate implements TouchControl {
    public final ActivityHolder owner;
    
    public TouchListenerDelegate(final ActivityHolder activityHolder) {
        this.owner = activityHolder;
    }
    
    @Override
    public final void detach() {
        // Nothing happens if no activity reference is held or the activity is gone.
        final Object activity = ActivityHolder.getActivityRef(this.owner) != null ? ActivityHolder.getActivityRef(this.owner).get() : null;
        if (activity != null) {
            ((Activity) activity).getWindow().getDecorView().setOnTouchListener(null);
        }
    }
    
    @Override
    public final void setCallback(final ActivityHelper.TouchCallback callback) {
        ActivityHolder.getHelper(this.owner).handle(callback);
    }
    
    @Override
    public final void attach() {
        final Object activity = ActivityHolder.getActivityRef(this.owner) != null ? ActivityHolder.getActivityRef(this.owner).get() : null;
        if (activity != null) {
            ((Activity) activity).getWindow().getDecorView().setOnTouchListener(ActivityHolder.getHelper(this.owner));
        }
    }
}
