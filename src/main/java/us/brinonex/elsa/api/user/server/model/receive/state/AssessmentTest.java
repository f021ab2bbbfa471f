/*
 * Holds one past assessment as mapped by Gson: its id, a time string, an overall score, a list of
 * per-skill AssessmentSkillResult entries and a row of named scores. Every score is a boxed Float,
 * so a score missing from the JSON reads as null, and callers that unbox it must check for null
 * first.
 */
package us.brinonex.elsa.api.user.server.model.receive.state;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;

public class AssessmentTest {
    @SerializedName("assessment_id")
    private String assessmentId;

    /**
     * Kept as the raw string from the JSON and also returned by getCreationDate.
     */
    @SerializedName("time")
    private String time;

    @SerializedName("overall_score")
    private Float overallScore;

    /**
     * Also returned by getResults; both getters hand out the same list.
     */
    @SerializedName("assessment")
    private List<AssessmentSkillResult> assessment;

    /**
     * The short score keys are read as they stand and are not combined with overallScore here.
     */
    @SerializedName("wss")
    private Float wss;

    @SerializedName("fls")
    private Float fls;

    @SerializedName("ons")
    private Float ons;

    @SerializedName("sis")
    private Float sis;

    @SerializedName("lis")
    private Float lis;

    @SerializedName("eps")
    private Float eps;

    @SerializedName("ielts")
    private Float ielts;

    public AssessmentTest() {
    }

    public AssessmentTest(String assessmentId, String time, Float overallScore, List<AssessmentSkillResult> assessment, Float wss, Float fls, Float ons, Float sis, Float lis, Float eps, Float ielts) {
        this.assessmentId = assessmentId;
        this.time = time;
        this.overallScore = overallScore;
        this.assessment = assessment;
        this.wss = wss;
        this.fls = fls;
        this.ons = ons;
        this.sis = sis;
        this.lis = lis;
        this.eps = eps;
        this.ielts = ielts;
    }

    public String getAssessmentId() {
        return assessmentId;
    }

    public String getTime() {
        return time;
    }

    public Float getOverallScore() {
        return overallScore;
    }

    public List<AssessmentSkillResult> getAssessment() {
        return assessment;
    }

    /**
     * Same value as getTime.
     */
    public String getCreationDate() {
        return time;
    }

    /**
     * Same list as getAssessment, so changes made through one show through the other.
     */
    public List<AssessmentSkillResult> getResults() {
        return assessment;
    }

    public Float getWss() {
        return wss;
    }

    public Float getFls() {
        return fls;
    }

    public Float getOns() {
        return ons;
    }

    public Float getSis() {
        return sis;
    }

    public Float getLis() {
        return lis;
    }

    public Float getEps() {
        return eps;
    }

    public Float getIelts() {
        return ielts;
    }
}
