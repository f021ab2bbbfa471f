package com.syvinor.shake.internal;

import android.animation.Animator;

/**
 * Only the start callback acts; the other callbacks are intentionally empty.
 */
public final class PlayTimeAnimatorListener implements Animator.AnimatorListener {
    public final ShakeButtonOwner owner;

    public PlayTimeAnimatorListener(ShakeButtonOwner shakeButtonOwner) {
        this.owner = shakeButtonOwner;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        // Jumps the animation to animationStep * 10 ms when it starts, e.g. step 5 resumes at 50
        // ms rather than from zero.
        ShakeButtonOwner.getAnimator(this.owner).setCurrentPlayTime(ShakeButtonOwner.animationStep * 10);
    }
}
