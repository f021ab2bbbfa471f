package us.brinonex.elsa.api.user.server.model.post;

import java.util.List;

/**
 * Request body for an assessment result; fields are final and have no getters, so they are only
 * read through serialization.
 */
public class AssessmentTestResultBody {
    private final String assessmentId;
    private final float overallScore;
    private final List<AssessmentSkillResult> results;

    public AssessmentTestResultBody(String assessmentId, float overallScore, List<AssessmentSkillResult> results) {
        this.assessmentId = assessmentId;
        this.overallScore = overallScore;
        this.results = results;
    }
}
