package us.brinonex.elsa.score;

import us.brinonex.elsa.level.LevelManager;

/**
 * The user's progress through the games: the share, in percent, of the points the levels can give
 * that the user has earned.
 */
public class GameProgress {

    private final LevelManager levelManager;

    public GameProgress(LevelManager levelManager) {
        this.levelManager = levelManager;
    }

    /**
     * A missing LevelManager gives 0 instead of throwing.
     */
    public float getPercentage() {
        if (levelManager == null) {
            return 0;
        }
        int maxPoints = levelManager.getMaxTotalPoints();
        // Example: 150 points out of 600 gives 25.0. Points above the maximum clamp to 100, and a
        // maximum of 0 or less gives 0, which avoids dividing by zero.
        return maxPoints <= 0 ? 0 : Math.min(100f, levelManager.getTotalPoints() * 100f / maxPoints);
    }
}
