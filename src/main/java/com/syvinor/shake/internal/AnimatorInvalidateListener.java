package com.syvinor.shake.internal;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Kind 0 fades in and kind 1 fades out on a ScrollFadeListener; the view constructor sets kind 2,
 * which invalidates a parent view.
 */
public final class AnimatorInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;
    
    public AnimatorInvalidateListener(final ScrollFadeListener owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    
    /**
     * The view argument is not stored.
     */
    public AnimatorInvalidateListener(final X2.n_2 owner, final View view) {
        this.kind = 2;
        this.owner = owner;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        switch (this.kind) {
            default: {
                ((View)((k.L_2)((X2.n_2)this.owner).b).d.getParent()).invalidate();
                break;
            }
            case 1: {
                ScrollFadeListener.onFadeOutUpdate((ScrollFadeListener)this.owner, valueAnimator);
                break;
            }
            case 0: {
                ScrollFadeListener.onFadeInUpdate((ScrollFadeListener)this.owner, valueAnimator);
                break;
            }
        }
    }
}
