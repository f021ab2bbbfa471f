/*
 * Pairs a points total with a level, both primitive ints, so a reply missing either key reads as 0
 * rather than null.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class LevelPoints {
    @SerializedName("points")
    private int points;

    @SerializedName("level")
    private int level;

    public LevelPoints() {
    }

    public LevelPoints(int points, int level) {
        this.points = points;
        this.level = level;
    }

    public int getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }
}
