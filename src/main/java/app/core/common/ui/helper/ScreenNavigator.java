/*
 * Going back only finishes the given activity; the system then shows the previous one.
 */
package app.core.common.ui.helper;

import android.app.Activity;

/**
 * Moves between screens: back closes the current screen and returns to the one below it.
 */
public class ScreenNavigator {

    public static void goBack(Activity activity) {
        activity.finish();
    }
}
