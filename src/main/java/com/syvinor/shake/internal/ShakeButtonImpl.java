/*
 * Works on the single button view kept in a ShakeButtonHolder, reached through its static
 * accessors. canAttach creates the view and adds it to the decor of the holder's activity. The
 * other calls act on whatever view the holder has and do nothing when it has none.
 */
package com.syvinor.shake.internal;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Puts the button view into the decor view of the activity the holder points at.
 */
public class ShakeButtonImpl implements ShakeButton {

    private final ShakeButtonHolder holder;

    public ShakeButtonImpl(ShakeButtonHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean isAttached() {
        ShakeButtonOwner view = ShakeButtonHolder.getButton(holder);
        // A view counts as attached only while it has a parent.
        return view != null && view.getParent() != null;
    }

    @Override
    public void attach(boolean showReport, boolean showRecording, boolean showEdge) {
        ShakeButtonOwner view = ShakeButtonHolder.getButton(holder);
        if (view != null) {
            view.setMode(showReport, showRecording, showEdge);
        }
    }

    @Override
    public boolean canAttach(boolean showReport, boolean showRecording, boolean showEdge) {
        WeakReference contextRef = ShakeButtonHolder.getContextRef(holder);
        Activity activity = contextRef != null ? (Activity) contextRef.get() : null;
        // Returns false without touching the holder when the activity is gone, finishing or has no
        // window.
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return false;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ShakeButtonOwner view = new ShakeButtonOwner(activity);
        view.setMode(showReport, showRecording, showEdge);
        decor.addView(view, view.createLayoutParams());
        ShakeButtonHolder.setButton(holder, view);
        return true;
    }

    @Override
    public void setListener(ShakeButtonOwner.ShakeButtonListener listener) {
        ShakeButtonOwner view = ShakeButtonHolder.getButton(holder);
        if (view != null) {
            view.setListener(listener);
        }
    }

    @Override
    public void move(float x, float y) {
        ShakeButtonOwner view = ShakeButtonHolder.getButton(holder);
        if (view != null) {
            // Centres the button on the point: with x = 300 and a width of 112, x is set to 244.
            view.setX(x - view.getWidth() / 2f);
            view.setY(y - view.getHeight() / 2f);
        }
    }

    @Override
    public void remove() {
        ShakeButtonOwner view = ShakeButtonHolder.getButton(holder);
        if (view != null) {
            // The pulse is stopped before detaching, and the holder is cleared so later calls see
            // no button.
            view.stopAnimation();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ShakeButtonHolder.setButton(holder, null);
        }
    }
}
