/*
 * Offers two one-time waits on a view. The Callback overload fires at once if the view is already
 * attached. Otherwise it adds an attach listener that removes itself on the first attach or
 * detach. The DrawCallback overload registers an instance as a draw listener. That instance calls
 * onFirstDraw on the first frame, then posts the listener's removal and a ViewUpdateRunnable. The
 * static getters expose the view and callback of an instance.
 */
package com.syvinor.shake.internal;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits on a view: for it to be attached to a window, or for its first draw and the end of that
 * draw pass.
 */
public class ViewObserver implements ViewTreeObserver.OnDrawListener {

    /**
     * Each observe call fires exactly one of the two methods.
     */
    public interface Callback {
        void onViewAttached();

        void onViewDetached();
    }

    public interface DrawCallback {
        void onFirstDraw();

        void onDrawFinished();

        /**
         * Forwards to onDrawFinished, so an implementer writes only that one.
         */
        default void onViewDrawn() {
            onDrawFinished();
        }
    }

    private final View view;
    private final DrawCallback callback;
    /**
     * onDraw runs on every frame until the posted removal takes effect, so this flag keeps
     * onFirstDraw to a single call.
     */
    private boolean drawn;

    private ViewObserver(View view, DrawCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public static View getView(ViewObserver observer) {
        return observer.view;
    }

    public static DrawCallback getCallback(ViewObserver observer) {
        return observer.callback;
    }

    public static void observe(View view, Callback callback) {
        // This path calls back at once on the caller's thread and never reports a later detach.
        if (view.isAttachedToWindow()) {
            callback.onViewAttached();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing itself first makes the listener fire only once.
                v.removeOnAttachStateChangeListener(this);
                callback.onViewAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A view detached before it was ever attached reports onViewDetached instead.
                v.removeOnAttachStateChangeListener(this);
                callback.onViewDetached();
            }
        });
    }

    public static void observe(View view, DrawCallback callback) {
        ViewObserver observer = new ViewObserver(view, callback);
        // The constructor is private, so instances come only from here.
        view.getViewTreeObserver().addOnDrawListener(observer);
    }

    @Override
    public void onDraw() {
        // Frames drawn before the posted removal runs are ignored.
        if (drawn) {
            return;
        }
        drawn = true;
        callback.onFirstDraw();
        // A draw listener may not be removed during the draw pass, so removal and the finished
        // callback run after it.
        view.post(() -> {
            // Removing a listener from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException, so the check skips that case.
            if (view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().removeOnDrawListener(this);
            }
        });
        // Runnables posted to a view run in posting order, so this one runs after the listener is
        // removed.
        view.post(new ViewUpdateRunnable(this));
    }
}
