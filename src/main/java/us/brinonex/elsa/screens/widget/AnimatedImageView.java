/*
 * ImageView that draws a stroked circle under its image while active. The circle's radius swings
 * between 85% and 100% of a base size as pulsate feeds levels from 0 to 1. Each setter
 * invalidates, so the next draw picks up the change, and turning inactive also resets the level to
 * rest.
 */
package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * Record button that draws a ring around itself while active; the ring follows the voice level
 * given to pulsate.
 */
public class AnimatedImageView extends AppCompatImageView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean active = false;
    /**
     * pulsate keeps this between 0 and 1, and 0 is the resting ring.
     */
    private float pulsation = 0f;

    public AnimatedImageView(Context context) {
        this(context, null);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);
        linePaint.setColor(Color.WHITE);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setLineColor(int colorRes) {
        linePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            pulsation = 0f;
        }
        invalidate();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A level of -1 puts the ring back to rest.
     */
    public void pulsate(float level) {
        // Negative levels rest at 0 and levels above 1 are clipped, so 1.4 draws the same as 1.
        pulsation = level < 0 ? 0f : Math.min(level, 1f);
        invalidate();
    }

    /**
     * An active ring stays visible but returns to its resting size.
     */
    public void stopRecordingAnimation() {
        pulsation = 0f;
        invalidate();
    }

    public void stopAnimation() {
        setActive(false);
    }

    /**
     * Sets the fields directly, with the same result as stopAnimation.
     */
    public void resetAnimation() {
        pulsation = 0f;
        active = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            // Half the shorter side minus the stroke width keeps the ring inside the view. A 100
            // by 80 view gives 40 minus 4, which is 36.
            float base = Math.min(getWidth(), getHeight()) / 2f - linePaint.getStrokeWidth();
            // With a base of 36, level 0 gives 30.6 and level 1 gives the full 36.
            float radius = base * (0.85f + 0.15f * pulsation);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, linePaint);
        }
        // The ring is drawn first so the image paints over it.
        super.onDraw(canvas);
    }
}
