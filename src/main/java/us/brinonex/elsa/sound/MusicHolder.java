package us.brinonex.elsa.sound;

import us.brinonex.elsa.R;
import us.brinonex.elsa.score.ScoreType;

/**
 * Chooses feedback audio resources for scoring and level results.
 */
public class MusicHolder {
    /**
     * Nothing is random here: each score type maps to one fixed resource. A null type and any
     * unlisted enum value both fall back to the almost-correct sound.
     */
    public static int getRandomScoreMusic(ScoreType scoreType) {
        int musicResourceId;

        if (scoreType == null) {
            musicResourceId = R.raw.almost_correct_answer;
        } else {
            switch (scoreType) {
                case CORRECT:
                    musicResourceId = R.raw.correct_answer;
                    break;
                case ALMOST_CORRECT:
                    musicResourceId = R.raw.almost_correct_answer;
                    break;
                case INCORRECT:
                    musicResourceId = R.raw.incorrect_answer;
                    break;
                default:
                    musicResourceId = R.raw.almost_correct_answer;
                    break;
            }
        }

        return musicResourceId;
    }

    public static int getLevelFinishedMusic() {
        return R.raw.level_applause_end;
    }

    public static int getLevelTryAgainMusic() {
        return R.raw.level_try_again;
    }
}
