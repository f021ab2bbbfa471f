/*
 * Runs when the palette's hide animation ends, which Animator also reports after a cancel.
 */
package com.syvinor.shake.internal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Takes the palette off screen once its hide animation ends and tells the listener.
 */
public class HideAnimationListener extends AnimatorListenerAdapter {
    private final PaletteView view;

    public HideAnimationListener(PaletteView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The view is gone and its swatches reset before the listener hears of it, so the listener
        // sees the final state.
        view.setVisibility(View.GONE);
        PaletteView.resetSwatches(view);
        PaletteView.PaletteListener listener = PaletteView.listenerOf(view);
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }
}
