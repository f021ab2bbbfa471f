/*
 * Draws a circular progress ring: a full background circle, then an arc that starts at twelve
 * o'clock and sweeps clockwise in proportion to progress over max. Setters only store state and
 * call invalidate. onDraw rebuilds the stroke widths, the cap and the optional sweep-gradient
 * shader from that state on every frame, so settings can be changed in any order. setProgress
 * clamps its value to [0, max]; when animation is on it tweens from the shown value over 500 ms
 * and cancels any tween still running. Indeterminate mode ignores progress and draws a fixed
 * quarter ring.
 */
package us.brinonex.elsa.screens.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, over a background ring.
 */
public class CircularProgressBarRoundedCorners extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Current value in the same units as max.
     */
    private float progress = 0f;
    private float max = 100f;
    private float progressWidth = 10f;
    private boolean roundedCorners = false;
    private boolean useGradient = false;
    private boolean animateProgress = false;
    private boolean indeterminate = false;
    private int[] gradientColors = {Color.parseColor("#3CD2FF"), Color.parseColor("#2F80ED")};
    private ValueAnimator animator;

    public CircularProgressBarRoundedCorners(Context context) {
        this(context, null);
    }

    public CircularProgressBarRoundedCorners(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#2F80ED"));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        // Clamps before animating: with max 100, a call with 150 targets 100 and a call with -5
        // targets 0.
        float target = Math.max(0f, Math.min(max, value));
        // Cancelling first stops an earlier tween from going on overwriting progress alongside the
        // new one.
        if (animator != null) {
            animator.cancel();
        }
        if (animateProgress) {
            // The tween starts from the value currently shown, which may be a mid-way value left
            // by a cancelled tween.
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(500);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    public void setProgress(int value) {
        setProgress((float) value);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        // A zero or negative max falls back to 100, which keeps the division in onDraw away from
        // zero.
        this.max = max <= 0f ? 100f : max;
        invalidate();
    }

    public void setProgressWidth(float width) {
        progressWidth = width;
        invalidate();
    }

    public void setProgressWidth(int width) {
        setProgressWidth((float) width);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        // A single colour turns the gradient off; setGradientColors turns it back on.
        useGradient = false;
        invalidate();
    }

    /**
     * Overrides View's method to recolour the background ring instead of the view's own
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void useRoundedCorners(boolean rounded) {
        setRoundedCorners(rounded);
    }

    public void setRoundedCorners(boolean rounded) {
        roundedCorners = rounded;
        invalidate();
    }

    public void setRoundEdgeProgress(boolean rounded) {
        setRoundedCorners(rounded);
    }

    public void useGradientColors(boolean use) {
        useGradient = use;
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        // Ignores null or one-colour arrays, which leaves the previous colours and gradient flag
        // as they were; an accepted array is kept by reference.
        if (colors != null && colors.length > 1) {
            gradientColors = colors;
            useGradient = true;
            invalidate();
        }
    }

    public void hasProgressAnimation(boolean animate) {
        // Only affects later setProgress calls, so there is no invalidate here.
        animateProgress = animate;
    }

    public void setIndeterminateMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the stroke, which is centred on the oval edge,
        // stays inside the padded area; a width of 10 moves each edge in by 5.
        float half = progressWidth / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        backgroundPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        if (useGradient) {
            // SweepGradient spreads the colours around the centre starting from the three o'clock
            // direction, not from the arc's twelve o'clock start.
            Shader shader = new SweepGradient(oval.centerX(), oval.centerY(), gradientColors, null);
            progressPaint.setShader(shader);
        } else {
            progressPaint.setShader(null);
        }
        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint);
        // The sweep angle is the fraction of max in degrees: progress 25 of max 100 gives 90
        // degrees, a quarter ring.
        float sweep = indeterminate ? 90f : 360f * progress / max;
        // -90 degrees is the top of the oval, because canvas angles start at three o'clock and
        // grow clockwise.
        canvas.drawArc(oval, -90f, sweep, false, progressPaint);
    }
}
