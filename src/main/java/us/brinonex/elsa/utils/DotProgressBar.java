/*
 * A View that draws dotsCount circles evenly across its width and shows at most one of them in the
 * fill paint. startAnimation runs an endless ValueAnimator whose integer value picks activeDot,
 * and each change of dot redraws the view. stopAnimation, also run when the view is detached,
 * cancels the animator and sets activeDot back to -1 so no dot is filled. The colour and count
 * setters can be called at any time and each one triggers a redraw.
 */
package us.brinonex.elsa.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

/**
 * A row of dots in which one dot at a time is filled, moving left to right while animating.
 */
public class DotProgressBar extends View {
    /**
     * Time each dot stays filled; a full sweep takes this times dotsCount.
     */
    private static final long STEP_DURATION_MS = 300L;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount = 3;
    /**
     * -1 means no dot is filled; onDraw then uses dotPaint for every dot.
     */
    private int activeDot = -1;
    private ValueAnimator animator;

    public DotProgressBar(Context context) {
        super(context);
        init();
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dotPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.DKGRAY);
    }

    /**
     * Colours every dot with the given colour resource; the filled dot gets it too.
     */
    public void setDotColor(int colorResId) {
        int color = ContextCompat.getColor(getContext(), colorResId);
        dotPaint.setColor(color);
        fillPaint.setColor(color);
        // The alpha is set after setColor because setColor also replaces the alpha. Only the
        // unfilled dots are dimmed, so the filled dot stands out even though both use the same
        // colour.
        dotPaint.setAlpha(90);
        invalidate();
    }

    public void setColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setDotsCount(int count) {
        // Kept at least 1 so onDraw never divides the width by zero. A running animation keeps its
        // old range until startAnimation is called again.
        dotsCount = Math.max(1, count);
        invalidate();
    }

    public void startAnimation() {
        // Cancels any earlier animator so that two never drive the same view.
        stopAnimation();
        // The range ends at dotsCount, not dotsCount - 1, so each dot gets an equal share of the
        // cycle. The end value is reached only at the very end, and the min below folds it onto
        // the last dot. With 3 dots the values 0, 1 and 2 each last about 300 ms.
        animator = ValueAnimator.ofInt(0, dotsCount);
        animator.setDuration(STEP_DURATION_MS * dotsCount);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dot = Math.min((Integer) animation.getAnimatedValue(), dotsCount - 1);
                // Redraws only when the filled dot changes, not on every animation frame.
                if (dot != activeDot) {
                    activeDot = dot;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        activeDot = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here or it would keep running and
        // holding the view after the view leaves the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into equal slots with one dot centred in each. The radius is a
        // quarter of the smaller of slot and height, leaving a gap between dots. For a 300×40 view
        // with 3 dots: slot 100, radius 10, centres at x 50, 150 and 250.
        float slot = (float) getWidth() / dotsCount;
        float radius = Math.min(slot, getHeight()) / 4f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            float centerX = slot * i + slot / 2f;
            canvas.drawCircle(centerX, centerY, radius, i == activeDot ? fillPaint : dotPaint);
        }
    }
}
