package us.brinonex.elsa.screens.game.curriculum;

/**
 * Types of Elsa messages shown during the game
 */

public enum ElsaMessageType {
    /**
     * The order of these constants also fixes their ordinal values.
     */
    INTRO,
    USER_TRY,
    QUESTION,
    RECORDING,
    RECORDER_CHECKING,
    NOT_SURE,
    HINT,
    AUTOMATED_FEEDBACK,
    VIDEO_PLAY_INPROGRESS
}
