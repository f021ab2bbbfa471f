/*
 * Wraps one points total sent as {"points": n}; the no-arg constructor leaves it at 0.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

public class PointsEarned {
    @SerializedName("points")
    private int points;

    public PointsEarned() {
    }

    public PointsEarned(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }
}
