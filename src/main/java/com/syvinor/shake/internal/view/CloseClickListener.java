/*
 * Click listener that hides its PaletteView; a click on whatever view it is set on closes the
 * palette.
 */
package com.syvinor.shake.internal.view;

import android.view.View;

/**
 * Closes the palette from its close indicator.
 */
public class CloseClickListener implements View.OnClickListener {
    private final PaletteView view;

    public CloseClickListener(PaletteView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hide();
    }
}
