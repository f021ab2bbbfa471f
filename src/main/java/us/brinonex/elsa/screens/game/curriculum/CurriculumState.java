/*
 * The constants carry no data. Their declaration order sets ordinal() and compareTo, so reordering
 * them changes those values.
 */
package us.brinonex.elsa.screens.game.curriculum;

/**
 * What an exercise box of a sound game shows: the intro, the question being played, the user's
 * turn, recording, the recorder checking the attempt, the score feedback, or an unclear result.
 */
public enum CurriculumState {
    INTRO,
    QUESTION,
    USER_TRY,
    RECORDING,
    RECORDER_CHECKING,
    HINT,
    NOT_SURE
}
