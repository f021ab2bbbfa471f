/*
 * Scales the drawable through its image matrix each time the view's frame is set. The scale is the
 * larger of the width and height ratios, so the image covers the view. With no translation the
 * image is anchored at the top-left, and any overflow falls off the right or bottom.
 */
package us.brinonex.elsa.screens.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image scaled to fill the width of the view and cut at the bottom, so its top stays in view.
 */
public class TopCropImageView extends AppCompatImageView {
    private Activity activity;

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the image view draw with the matrix set in applyTopCrop instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The frame is set first so that getWidth and getHeight in applyTopCrop see the new size.
        boolean changed = super.setFrame(l, t, r, b);
        applyTopCrop();
        return changed;
    }

    private void applyTopCrop() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // No scaling is done while the attached activity is finishing.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 100x200 image in a 300x300 view gives max(3, 1.5) = 3, so it becomes 300 wide and 600
        // tall and the bottom 300 are cut.
        float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
