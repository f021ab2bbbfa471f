/*
 * Holds an assessment id with its sentences, read by Gson from the "assessment_id" and
 * "assessment" keys. The list keeps the JSON array order and is null when the key is absent.
 */
package us.brinonex.elsa.api.content.server.model.assessment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AssessmentTestResource {
    @SerializedName("assessment_id")
    private String assessmentId;

    @SerializedName("assessment")
    private List<AssessmentSentence> assessment;

    public AssessmentTestResource() {
    }

    public AssessmentTestResource(String assessmentId, List<AssessmentSentence> assessment) {
        this.assessmentId = assessmentId;
        this.assessment = assessment;
    }

    public String getAssessmentId() {
        return assessmentId;
    }

    public List<AssessmentSentence> getAssessment() {
        return assessment;
    }
}
