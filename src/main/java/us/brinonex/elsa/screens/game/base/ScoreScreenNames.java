/*
 * A holder class with a private constructor; the IELTS name is the fully qualified class name,
 * taken from the class itself.
 */
package us.brinonex.elsa.screens.game.base;

import us.brinonex.elsa.screens.game.ielts.IELTSGameResultScreen;

/**
 * Names of the screens that show a finished game's score.
 */
public final class ScoreScreenNames {

    private ScoreScreenNames() {
    }

    /**
     * The screen that shows a finished IELTS game's score.
     */
    public static String getIeltsScreenName() {
        return IELTSGameResultScreen.class.getName();
    }
}
