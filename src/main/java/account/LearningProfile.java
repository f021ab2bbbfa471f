/*
 * Holds a profile's three learning answers, set once in the constructor and only read afterwards;
 * the fields are boxed Integer and String, so a value can also be null besides the markers.
 */
package account;

/**
 * Learning answers of a profile as stored on sign-in: -1 and "" stand for "not set".
 */
public class LearningProfile {
    private final Integer selfProficiency;
    private final Integer learningCommitment;
    private final String learningPurpose;

    public LearningProfile(Integer selfProficiency, Integer learningCommitment, String learningPurpose) {
        this.selfProficiency = selfProficiency;
        this.learningCommitment = learningCommitment;
        this.learningPurpose = learningPurpose;
    }

    public Integer getSelfProficiency() {
        return selfProficiency;
    }

    public Integer getLearningCommitment() {
        return learningCommitment;
    }

    public String getLearningPurpose() {
        return learningPurpose;
    }
}
