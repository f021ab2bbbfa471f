package com.syvinor.shake.internal;

/**
 * Forwards a drawn view to the observer's callback; posted so the callback runs outside the draw
 * pass.
 */
public final class ViewUpdateRunnable implements Runnable {
    public final ViewObserver owner;

    public ViewUpdateRunnable(ViewObserver viewObserver) {
        this.owner = viewObserver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ViewObserver.getCallback(this.owner).onViewDrawn();
    }
}
