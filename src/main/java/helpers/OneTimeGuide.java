/*
 * Base class for the lesson list guides. Each subclass passes its own key, and show builds a
 * dialog that cannot be cancelled. Pressing OK stores the key as shown and then runs onClose.
 * shouldShow reads that mark, but show never checks it.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

/**
 * A guide card of the lesson list that is shown once: after the user closes it, it is not shown
 * again.
 */
abstract class OneTimeGuide {

    /**
     * All guides share this file, so each subclass key must differ from the others.
     */
    private static final String PREFS_NAME = "lesson_list_guides";

    protected final Activity activity;
    private final String shownKey;

    OneTimeGuide(Activity activity, String shownKey) {
        this.activity = activity;
        this.shownKey = shownKey;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a boxed Boolean that is never null here; it becomes false once OK has been pressed.
     */
    public Boolean shouldShow() {
        return !prefs().getBoolean(shownKey, false);
    }

    protected void show(String title, String message, final Runnable onClose) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // This is the only place the mark is set. It is saved with apply before
                    // onClose runs.
                    prefs().edit().putBoolean(shownKey, true).apply();
                    if (onClose != null) {
                        onClose.run();
                    }
                })
                .show();
    }
}
