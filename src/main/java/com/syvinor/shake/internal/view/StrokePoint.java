/*
 * Holds one stroke sample and computes its smoothing control points from its neighbours, reading
 * smoothingRatio from the InkView that owns it.
 */
package com.syvinor.shake.internal.view;

/**
 * One touch sample of an ink stroke, with the two bezier control points that join it smoothly to
 * its neighbours (prev* towards the previous sample, ctrl* towards the next).
 */
public class StrokePoint {
    private final InkView owner;
    public float x;
    public float y;
    public long time;
    public float width;
    public float prevX;
    public float prevY;
    public float ctrlX;
    public float ctrlY;

    public StrokePoint(InkView owner, float x, float y, long time) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.time = time;
        // Both control points start at the sample, so until computeControl moves them, or when it
        // returns early, the curve meets this point with no smoothing.
        this.prevX = x;
        this.prevY = y;
        this.ctrlX = x;
        this.ctrlY = y;
    }

    public float distanceTo(StrokePoint other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Places the control points on the line parallel to prev-next through this point, each at a
     * share of the distance to its neighbour scaled by the view's smoothing ratio. An end of the
     * stroke points its one control half way towards its only neighbour.
     */
    public void computeControl(StrokePoint prev, StrokePoint next) {
        float ratio = 0.5f * owner.smoothingRatio;
        if (prev == null && next == null) {
            return;
        }
        if (prev == null) {
            ctrlX = x + ratio * (next.x - x);
            ctrlY = y + ratio * (next.y - y);
            return;
        }
        if (next == null) {
            prevX = x + ratio * (prev.x - x);
            prevY = y + ratio * (prev.y - y);
            return;
        }
        float toPrev = distanceTo(prev);
        float toNext = distanceTo(next);
        float total = toPrev + toNext;
        // All three points coincide; returning avoids dividing by zero.
        if (total == 0f) {
            return;
        }
        // The direction is divided by the summed distance, not normalised, so its length is at
        // most 1 and shrinks on sharp turns. With smoothingRatio 1, prev (0,0), this (3,4), next
        // (6,0): both distances are 5, tx is 0.6, so prev control is (1.5,4) and ctrl (4.5,4).
        float tx = (next.x - prev.x) / total;
        float ty = (next.y - prev.y) / total;
        prevX = x - tx * toPrev * ratio;
        prevY = y - ty * toPrev * ratio;
        ctrlX = x + tx * toNext * ratio;
        ctrlY = y + ty * toNext * ratio;
    }
}
