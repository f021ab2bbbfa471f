/*
 * Global layout listener for a PaletteView; it fires on every layout pass of the tree, so padding
 * follows size changes.
 */
package com.syvinor.shake.internal.view;

import android.view.ViewTreeObserver;

/**
 * Recomputes the palette's side padding whenever its layout changes.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PaletteView view;

    public LayoutListener(PaletteView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        PaletteView.refreshPadding(view);
    }
}
