package com.syvinor.shake.internal;

import android.animation.ValueAnimator;

/**
 * Resizes one of two views of a SizeAnimatedLayout as a square: the animated int sets both width
 * and height.
 */
public final class SizeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SizeAnimatedLayout owner;

    public SizeAnimatorUpdateListener(final SizeAnimatedLayout sizeAnimatedLayout, final int kind) {
        this.kind = kind;
        this.owner = sizeAnimatedLayout;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (this.kind) {
            // Kinds 0 and 1 both drive the first view; any other kind drives the second.
            case 1: {
                final int intValue = (int)valueAnimator.getAnimatedValue();
                SizeAnimatedLayout.getFirstLayoutParams(this.owner).width = intValue;
                SizeAnimatedLayout.getFirstLayoutParams(this.owner).height = intValue;
                // The params have to be set again for the new size to take effect in layout.
                SizeAnimatedLayout.getFirstView(this.owner).setLayoutParams(SizeAnimatedLayout.getFirstLayoutParams(this.owner));
                break;
            }
            default: {
                final int intValue2 = (int)valueAnimator.getAnimatedValue();
                SizeAnimatedLayout.getSecondLayoutParams(this.owner).width = intValue2;
                SizeAnimatedLayout.getSecondLayoutParams(this.owner).height = intValue2;
                SizeAnimatedLayout.getSecondView(this.owner).setLayoutParams(SizeAnimatedLayout.getSecondLayoutParams(this.owner));
                break;
            }
            case 0: {
                final int intValue3 = (int)valueAnimator.getAnimatedValue();
                SizeAnimatedLayout.getFirstLayoutParams(this.owner).width = intValue3;
                SizeAnimatedLayout.getFirstLayoutParams(this.owner).height = intValue3;
                SizeAnimatedLayout.getFirstView(this.owner).setLayoutParams(SizeAnimatedLayout.getFirstLayoutParams(this.owner));
                break;
            }
        }
    }
}
