package us.brinonex.elsa.user;

import java.util.List;

import us.brinonex.elsa.firebase.model.UserAnswer;

/**
 * Stores info related to a question and user's answers related to a particular assessment question.
 */

public class UserLevelInfo {

    /**
     * The key of the assessment question these answers belong to.
     */
    private String questionKey;
    private List<UserAnswer> userAnswers;

    public UserLevelInfo(String questionKey, List<UserAnswer> userAnswers) {
        this.questionKey = questionKey;
        this.userAnswers = userAnswers;
    }

    public String getQuestionKey() {
        return questionKey;
    }

    public List<UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    public void setQuestionKey(String questionKey) {
        this.questionKey = questionKey;
    }

    public void setUserAnswers(List<UserAnswer> userAnswers) {
        this.userAnswers = userAnswers;
    }
}
