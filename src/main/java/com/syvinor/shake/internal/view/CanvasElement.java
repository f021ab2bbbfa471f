/*
 * Immutable record of a dot or a segment; the constructor called fixes the type, and
 * BlurTouchListener creates the segments that BlurContentRunnable replays from x, y, endX and
 * endY.
 */
package com.syvinor.shake.internal.view;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * One mark drawn on a screenshot: a dot (circle) or a line segment, with the canvas size it was
 * drawn on so it can be scaled to the full image.
 */
public class CanvasElement implements Serializable {

    public enum Type {
        DRAW_CIRCLE,
        DRAW_LINE
    }

    public final Type type;
    public final float x;
    public final float y;
    public final float endX;
    public final float endY;
    public final float radius;
    /**
     * Transient because Paint is not Serializable; after deserialization it is null, while color,
     * size and coordinates survive.
     */
    public final transient Paint paint;
    public final int canvasWidth;
    public final int canvasHeight;
    public final int color;

    public CanvasElement(float x, float y, float radius, Paint paint, int canvasWidth, int canvasHeight, int color) {
        this.type = Type.DRAW_CIRCLE;
        this.x = x;
        this.y = y;
        // A dot's end equals its centre, so code reading endX and endY gets a valid point for
        // either type.
        this.endX = x;
        this.endY = y;
        this.radius = radius;
        // The paint is copied, so later changes to the caller's paint, such as a shared drawing
        // paint, don't alter this record.
        this.paint = new Paint(paint);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.color = color;
    }

    public CanvasElement(float x, float y, float endX, float endY, Paint paint, int canvasWidth, int canvasHeight, int color) {
        this.type = Type.DRAW_LINE;
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
        this.radius = 0f;
        this.paint = new Paint(paint);
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.color = color;
    }
}
