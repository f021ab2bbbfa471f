/*
 * Click listener for the swatch at one index of a PaletteView.
 */
package com.syvinor.shake.internal.view;

import android.animation.Animator;
import android.view.View;

/**
 * Selects a swatch: swaps the inner circles, closes the palette and reports the chosen colour.
 */
public class SwatchClickListener implements View.OnClickListener {
    private final PaletteView view;
    private final int index;

    public SwatchClickListener(PaletteView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        Animator running = PaletteView.selectAnimatorOf(view);
        // Taps while a selection animation runs are dropped, so animations don't overlap.
        if (running != null && running.isRunning()) {
            return;
        }
        Animator animator = PaletteView.selectionAnimatorFor(view, index);
        PaletteView.storeSelectAnimator(view, animator);
        // The index is recorded before the animation starts and before the listener is told.
        PaletteView.storeSelectedIndex(view, index);
        animator.start();
        PaletteView.PaletteListener listener = PaletteView.listenerOf(view);
        if (listener != null) {
            // The colour comes from the palette's colour list at the same index, so index must lie
            // within that list.
            listener.onColorSelected(index, (Integer) PaletteView.colorsOf(view).get(index));
        }
    }
}
