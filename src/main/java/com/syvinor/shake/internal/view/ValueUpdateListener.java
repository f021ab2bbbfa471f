/*
 * Update listener that writes each animated int to a target view's rotation or horizontal
 * translation.
 */
package com.syvinor.shake.internal.view;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Applies an animated value to a view: kinds 0 and 1 rotate it, kind 2 slides it horizontally.
 */
public class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View target;
    private final int kind;

    public ValueUpdateListener(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an int animator, such as one from ValueAnimator.ofInt; other value types
        // throw ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 2) {
            target.setTranslationX(value);
        } else {
            target.setRotation(value);
        }
    }
}
