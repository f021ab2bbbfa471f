/*
 * Request body that groups AssessmentScore entries under one lesson id and a date_time string. The
 * date stays a string, so its format is whatever the caller supplies, and nothing here parses or
 * checks it.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AssessmentLessonScore {
    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("date_time")
    private String dateTime;

    @SerializedName("scores")
    private List<AssessmentScore> scores;

    public AssessmentLessonScore() {
    }

    public AssessmentLessonScore(String lessonId, String dateTime, List<AssessmentScore> scores) {
        this.lessonId = lessonId;
        this.dateTime = dateTime;
        this.scores = scores;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public List<AssessmentScore> getScores() {
        return scores;
    }
}
