/*
 * Maps a score result to one of two raw sound resources, returning the resource ids that
 * AudioPlayer.play accepts.
 */
package us.brinonex.elsa.audio;

import us.brinonex.elsa.R;
import us.brinonex.elsa.score.ScoreType;

/**
 * The feedback clip that answers a scored attempt or a finished game.
 */
public class AudioResultMapper {

    /**
     * Only CORRECT gets the success sound; every other value, null included, gets the failure
     * sound.
     */
    public static int getAudioResId(ScoreType scoreResult) {
        return scoreResult == ScoreType.CORRECT ? getSuccessSound() : getFailureSound();
    }

    /**
     * The word art and sentence stress games' name for getAudioResId.
     */
    public static int getFeedbackSound(ScoreType scoreResult) {
        return getAudioResId(scoreResult);
    }

    public static int getSuccessSound() {
        return R.raw.correct_answer;
    }

    public static int getFailureSound() {
        return R.raw.incorrect_answer;
    }
}
