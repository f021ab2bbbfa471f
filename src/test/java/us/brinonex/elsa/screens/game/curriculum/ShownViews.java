package us.brinonex.elsa.screens.game.curriculum;

import android.view.View;
import android.view.ViewGroup;

/**
 * Test helper: finds a view by id among those the user can see (the view and all its parents shown).
 */
public final class ShownViews {
    private ShownViews() {
    }

    public static View findShown(View view, int id) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
