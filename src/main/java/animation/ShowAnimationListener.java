/*
 * Runs at the start of the palette's show animator, so the palette becomes visible before the
 * first frame and stays on screen while it animates in.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.syvinor.shake.internal.view.PaletteView;

/**
 * Puts the palette on screen as its show animation starts and tells the listener.
 */
public class ShowAnimationListener extends AnimatorListenerAdapter {
    private final PaletteView view;
    private final int kind;

    public ShowAnimationListener(PaletteView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
        PaletteView.PaletteListener listener = PaletteView.listenerOf(view);
        // With no listener attached to the view there is no notification; the palette is shown
        // anyway.
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }
}
