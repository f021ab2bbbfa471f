/*
 * The dropping sounds guide, remembered under its own preference key.
 */
package helpers;

import android.app.Activity;

import us.brinonex.elsa.R;

/**
 * The card that explains dropped sounds, shown once on the dropping theme's lesson list.
 */
public class DroppingGuide extends OneTimeGuide {

    public DroppingGuide(Activity activity) {
        super(activity, "dropping_guide_shown");
    }

    public void show(Runnable onClose) {
        // Shows the card on every call; checking shouldShow first is left to the caller.
        show(activity.getString(R.string.dropping_guide_title), activity.getString(R.string.dropping_guide_message), onClose);
    }
}
