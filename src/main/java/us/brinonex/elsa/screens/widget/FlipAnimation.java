/*
 * Rotates a view about its vertical centre line through 180 degrees over 700 ms. At the halfway
 * point it swaps which of two views is visible, so one face turns away and the other turns in.
 * reverse() swaps the two views and the turn direction, so it must be called before the animation
 * is started again to turn back. When the animation ends, the listener is told.
 */
package us.brinonex.elsa.screens.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis: halfway through, the front face is hidden and the
 * back face shown. reverse() turns it back the other way.
 */
public class FlipAnimation extends Animation implements Animation.AnimationListener {

    public interface FlipListener {
        void onFlipFinished();
    }

    private View fromView;
    private View toView;
    private final FlipListener listener;
    private Camera camera;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView, FlipListener listener) {
        this.fromView = fromView;
        this.toView = toView;
        this.listener = listener;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    public void reverse() {
        forward = false;
        View swap = toView;
        toView = fromView;
        fromView = swap;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        // A new Camera is made each time the animation is initialised; applyTransformation needs
        // it, so initialize must run first, which the framework does before applying the
        // animation.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle grows linearly with the interpolated time: 0 gives 0 degrees, 0.5 gives 90 and
        // 1 gives 180.
        double radians = Math.PI * interpolatedTime;
        float degrees = (float) (180.0 * radians / Math.PI);
        // From the halfway point the angle is shifted back by 180, so 0.75 gives -45: the incoming
        // face starts edge-on and turns flat instead of showing mirrored. The visibility swap runs
        // again on every frame past halfway.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        // Forward turns use the negated angle and reverse turns the positive one, so reversing
        // turns the card back the way it came.
        if (forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the view
        // turn about its own centre rather than its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (listener != null) {
            listener.onFlipFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
