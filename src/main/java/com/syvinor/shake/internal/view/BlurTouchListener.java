/*
 * Turns finger motion into straight segments on the canvas BlurContentRunnable stored, keeping the
 * last point between events so each segment starts where the previous one ended.
 */
package com.syvinor.shake.internal.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Erases the sharp overlay along the finger's path, so the blurred image shows through, and
 * records each segment as a blur of the attachment.
 */
public class BlurTouchListener implements View.OnTouchListener {
    private final BlurImageView view;
    private float lastX;
    private float lastY;

    public BlurTouchListener(BlurImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Canvas canvas = BlurImageView.getCanvas(view);
        // Until the content runnable has set the canvas, touches are not consumed.
        if (canvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so a second finger's pointer down and up fall to default and
        // are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                Path path = BlurImageView.getPath(view);
                // The shared path is reset so only this segment is drawn. For example, down at
                // (10,10) then a move to (15,12) draws and records (10,10)-(15,12), and the next
                // move starts from (15,12).
                path.reset();
                path.moveTo(lastX, lastY);
                path.lineTo(x, y);
                canvas.drawPath(path, BlurImageView.getPaint(view));
                view.blurs.add(new CanvasElement(lastX, lastY, x, y, BlurImageView.getPaint(view),
                        canvas.getWidth(), canvas.getHeight(), 0));
                lastX = x;
                lastY = y;
                BlurImageView.getOverlayView(view).invalidate();
                return true;
            default:
                return false;
        }
    }
}
