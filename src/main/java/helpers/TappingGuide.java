/*
 * The tapping sounds guide, stored under its own key.
 */
package helpers;

import android.app.Activity;

import us.brinonex.elsa.R;

/**
 * The card that explains tapped sounds, shown once on the tapping theme's lesson list.
 */
public class TappingGuide extends OneTimeGuide {

    public TappingGuide(Activity activity) {
        super(activity, "tapping_guide_shown");
    }

    public void show(Runnable onClose) {
        // Shows the card on every call; shouldShow is not consulted here.
        show(activity.getString(R.string.tapping_guide_title), activity.getString(R.string.tapping_guide_message), onClose);
    }
}
