/*
 * Builds a blur view's two layers from its source bitmap and leaves behind the canvas that
 * BlurTouchListener later draws on.
 */
package com.syvinor.shake.internal.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Lays out a blur view's content: the blurred image underneath, and on top a sharp copy from which
 * the recorded blur strokes are erased again.
 */
public class BlurContentRunnable implements Runnable {
    private final BlurImageView view;

    public BlurContentRunnable(BlurImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap source = BlurImageView.getSourceBitmap(view);
        // Without a source nothing is built and no canvas is set here, so touches are not handled.
        if (source == null) {
            return;
        }
        Bitmap blurred = BlurImageView.getBlurEffect(view).blur(source);
        BlurImageView.setBlurredBitmap(view, blurred);
        BlurImageView.getBackgroundView(view).setImageBitmap(blurred);

        // The copy must be mutable for a Canvas to draw on it.
        Bitmap overlay = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = BlurImageView.setCanvas(view, new Canvas(overlay));
        // Earlier strokes are replayed with the view's current paint, not the paint stored in each
        // element.
        for (CanvasElement element : view.getBlurs()) {
            Path path = new Path();
            path.moveTo(element.x, element.y);
            path.lineTo(element.endX, element.endY);
            canvas.drawPath(path, BlurImageView.getPaint(view));
        }
        BlurImageView.getOverlayView(view).setImageBitmap(overlay);
    }
}
