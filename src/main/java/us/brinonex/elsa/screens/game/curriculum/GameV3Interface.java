package us.brinonex.elsa.screens.game.curriculum;

/**
 * Callbacks for the V3 game
 */

public interface GameV3Interface {
    void onContinueButtonClick();

    /**
     * The url is whatever link the "see more" control carries.
     */
    void seeMoreButtonClickCallback(String url);
}
