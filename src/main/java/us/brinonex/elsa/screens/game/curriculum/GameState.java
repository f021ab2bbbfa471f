package us.brinonex.elsa.screens.game.curriculum;

/**
 * Different states of the game
 */

public enum GameState {
    /**
     * One value is set per phase, and only USER_TURN lets the user speak.
     */
    ELSA_SPEAKING_INTRO, // Elsa is presenting the intro
    ELSA_SPEAKING_QUESTION, // Elsa is presenting the question
    ELSA_SPEAKING_HINT, // Elsa is presenting the hint
    USER_TURN // User turn to speak/answer
}
