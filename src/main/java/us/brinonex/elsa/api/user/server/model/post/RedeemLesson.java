/*
 * Sends a list of lesson ids under "lessons"; the list reference is kept and returned as is, so
 * later changes to that list show through.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RedeemLesson {
    @SerializedName("lessons")
    private List<Integer> lessons;

    public RedeemLesson() {
    }

    public RedeemLesson(List<Integer> lessons) {
        this.lessons = lessons;
    }

    public List<Integer> getLessons() {
        return lessons;
    }
}
