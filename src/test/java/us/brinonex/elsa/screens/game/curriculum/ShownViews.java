/*
 * Test helpers for the sound games. `findShown` searches a view tree for a visible id, and the
 * speaking helpers build on it to wait for Continue after an answer is scored and then step
 * through sentences until the game starts another screen. The private constructor keeps the class
 * from being instantiated.
 */
package us.brinonex.elsa.screens.game.curriculum;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * Test helper: finds a view by id among those the user can see (the view and all its parents shown), and the
 * sound game's Continue once a sentence said into it is scored.
 */
public final class ShownViews {
    private ShownViews() {
    }

    /**
     * Depth-first, parent before children, returning the first match. A hidden view prunes its
     * whole subtree, so a visible view inside a hidden parent is never returned; a null root gives
     * null.
     */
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

    /** Says a sentence into the sound game (record, 1.5 s of speech, stop) and gives its Continue once the score shows it. */
    public static View sayForContinue(Activity screen) throws InterruptedException {
        return sayForContinue(screen, 1500);
    }

    /** Says a sentence into the sound game for the given time and gives its Continue once the score shows it. */
    public static View sayForContinue(Activity screen, long millis) throws InterruptedException {
        // The voice is stopped before the record click that ends the answer. Continue is then
        // searched for every 20 ms, up to 250 times (about 5 s), and the assertion fails if it
        // never shows.
        View record = screen.findViewById(R.id.record_button);
        record.performClick();
        RealTimeMicrophone.waitFor(millis);
        RealTimeMicrophone.stopSpeaking();
        record.performClick();
        View next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            RealTimeMicrophone.waitFor(20);
            next = findShown(screen.findViewById(android.R.id.content), R.id.tv_continue);
        }
        assertNotNull(next);
        return next;
    }

    /** Says up to the given number of sentences into the sound game, each followed by Continue, until it starts its next screen. */
    public static Intent sayUntilNextScreen(Activity screen, int sentences) throws InterruptedException {
        // Stops early as soon as a screen has started; if none starts within the given number of
        // sentences, it returns null.
        Intent started = null;
        for (int sentence = 0; sentence < sentences && started == null; sentence++) {
            sayForContinue(screen).performClick();
            // Each Continue click is followed by a bounded wait for the game to start its next
            // screen.
            started = OpenScreen.nextStarted(screen, 150);
        }
        return started;
    }
}
