/*
 * Shows the intonation help card as a non-cancelable dialog and records in private preferences
 * that the intro was closed. Only one dialog exists at a time, because show releases the old one
 * first. The got it button is the only way out, and it either starts the next sentence or
 * refreshes the screen's buttons. release closes any open card and drops the reference.
 */
package us.brinonex.elsa.screens.game.intonation;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import us.brinonex.elsa.R;

/**
 * The help card of the intonation game. Shown as an intro before the first sentence the first
 * time the game is played, and again whenever the help button is tapped.
 */
class IntonationHelpController {
    private static final String PREFS_NAME = "intonation_game_help";
    private static final String KEY_SHOWN = "intro_shown";

    private final IntonationGameScreen screen;
    private final SharedPreferences prefs;
    private Dialog dialog;

    IntonationHelpController(IntonationGameScreen screen, View rootView) {
        this.screen = screen;
        this.prefs = rootView.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    boolean wasShown() {
        return prefs.getBoolean(KEY_SHOWN, false);
    }

    void showIntro() {
        show(true);
    }

    /**
     * Closing the intro starts the first sentence; closing help opened from the button only
     * returns to the game.
     */
    void show(final boolean intro) {
        release();
        dialog = new Dialog(screen);
        dialog.setContentView(R.layout.intonation_help_dialog);
        // Not cancelable, so back does not close it, and the button handler below always runs
        // before the game continues.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.intonation_help_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (intro) {
                    // The flag is saved only here, so closing help opened from the button never
                    // marks the intro as shown.
                    prefs.edit().putBoolean(KEY_SHOWN, true).apply();
                    screen.showNextSentence();
                } else {
                    screen.refreshButtons();
                }
            }
        });
        dialog.show();
    }

    boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
