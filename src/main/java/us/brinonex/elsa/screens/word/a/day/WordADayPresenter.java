/*
 * Fades the card's root view in from fully transparent and keeps the screen disabled until the
 * fade ends. The animation's end action then enables input and announces the content through
 * accessibility, and callers check isScreenDisabled before they react to touches.
 */
package us.brinonex.elsa.screens.word.a.day;

import android.view.View;

/**
 * Brings the day's card in: the screen takes no input until the card has faded in and its word has
 * been announced.
 */
public class WordADayPresenter {
    private static final long FADE_IN_MS = 300;

    private final View mainLayout;
    private final String content;
    private boolean screenDisabled = true;

    public WordADayPresenter(View mainLayout, String content) {
        this.mainLayout = mainLayout;
        this.content = content;
    }

    public void start() {
        // Reset on every call, so a repeated start blocks input again and replays the fade from
        // zero alpha.
        screenDisabled = true;
        mainLayout.setAlpha(0f);
        mainLayout.animate().alpha(1f).setDuration(FADE_IN_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Runs on the view's thread once the 300 ms fade completes, and this is the only
                // place input is enabled.
                screenDisabled = false;
                mainLayout.announceForAccessibility(content);
            }
        });
    }

    public boolean isScreenDisabled() {
        return screenDisabled;
    }
}
