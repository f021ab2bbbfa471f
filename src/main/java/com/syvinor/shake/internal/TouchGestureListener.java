package com.syvinor.shake.internal;

import android.view.MotionEvent;

import com.syvinor.shake.internal.domain.models.TouchEvent;

/**
 * Converts gestures into TouchEvent records, but only while touch tracking is enabled in settings.
 */
public final class TouchGestureListener extends PanGestureListener {
    public final TouchTracker owner;

    public TouchGestureListener(TouchTracker touchTracker) {
        this.owner = touchTracker;
    }

    @Override
    public final void onPan() {
        TouchTracker touchTracker = this.owner;
        if (TouchTracker.getSettings(touchTracker).isTouchTrackingEnabled()) {
            TouchEvent touchEvent = new TouchEvent();
            touchEvent.setTouchType("Pan");
            // A pan has no single target view, so the class name and property are left empty.
            touchEvent.setClassName("");
            touchEvent.setProperty("");
            touchEvent.setPropertyType(TouchEvent.PropertyType.NONE);
            touchEvent.setTimestamp(DateUtils.currentTimestamp());
            TouchTracker.addTouchEvent(touchTracker, touchEvent);
        }
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        TouchTracker touchTracker = this.owner;
        if (TouchTracker.getSettings(touchTracker).isTouchTrackingEnabled()) {
            TouchTracker.trackTouch(touchTracker, motionEvent, "LongPress");
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        TouchTracker touchTracker = this.owner;
        if (TouchTracker.getSettings(touchTracker).isTouchTrackingEnabled()) {
            TouchTracker.trackTouch(touchTracker, motionEvent, "Tap");
            // Consumes the tap only while tracking; returning false lets the gesture pass through.
            return true;
        }
        return false;
    }
}
