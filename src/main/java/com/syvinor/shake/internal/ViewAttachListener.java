package com.syvinor.shake.internal;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * kind selects the behaviour: 0 targets a ViewObserver, 1 an o.f_2, anything else an o.C_2. The
 * constructor must pass a target of the matching type.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public ViewAttachListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    private void noteAttached(View view) {
    }

    private void noteDetached(View view) {
    }

    private void noteRemoved(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        switch (this.kind) {
            case 0:
                ViewObserver viewObserver = (ViewObserver) this.target;
                // A dead ViewTreeObserver throws when listeners are added, so liveness is checked
                // first.
                if (ViewObserver.getView(viewObserver).getViewTreeObserver().isAlive()) {
                    ViewObserver.getView(viewObserver).getViewTreeObserver().addOnDrawListener(viewObserver);
                }
                // One-shot listener; it removes itself after the first attach.
                ViewObserver.getView(viewObserver).removeOnAttachStateChangeListener(this);
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                o.f_2 owner = (o.f_2) this.target;
                ViewTreeObserver viewTreeObserver = owner.x;
                if (viewTreeObserver != null) {
                    // The cached observer can die once the view detaches; the current one from the
                    // view is used instead so the removal still succeeds.
                    if (!viewTreeObserver.isAlive()) {
                        owner.x = view.getViewTreeObserver();
                    }
                    owner.x.removeGlobalOnLayoutListener(owner.i);
                }
                // Detaching ends this listener's job, so it unregisters itself.
                view.removeOnAttachStateChangeListener(this);
                return;
            default:
                o.C_2 popup = (o.C_2) this.target;
                ViewTreeObserver popupTreeObserver = popup.o_3;
                if (popupTreeObserver != null) {
                    if (!popupTreeObserver.isAlive()) {
                        popup.o_3 = view.getViewTreeObserver();
                    }
                    popup.o_3.removeGlobalOnLayoutListener(popup.i);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}
