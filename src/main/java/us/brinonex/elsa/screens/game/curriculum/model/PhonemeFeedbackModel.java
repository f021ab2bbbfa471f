package us.brinonex.elsa.screens.game.curriculum.model;

import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/**
 * Immutable feedback for one phoneme; startTime and endTime are doubles copied unchanged, so their
 * unit follows the caller.
 */
public class PhonemeFeedbackModel {

    private final String trans;
    private final String transAlphabet;
    private final PhonemeScoreType scoreType;
    private final String errorType;
    private final double startTime;
    private final double endTime;
    private final String feedback;
    private final String feedbackAudioLink;

    public PhonemeFeedbackModel(String trans, String transAlphabet, PhonemeScoreType scoreType,
                                String errorType, double startTime, double endTime, String feedback,
                                String feedbackAudioLink) {
        this.trans = trans;
        this.transAlphabet = transAlphabet;
        this.scoreType = scoreType;
        this.errorType = errorType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.feedback = feedback;
        this.feedbackAudioLink = feedbackAudioLink;
    }

    public double getEndTime() {
        return endTime;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFeedbackAudioLink() {
        return feedbackAudioLink;
    }

    public PhonemeScoreType getScoreType() {
        return scoreType;
    }

    public double getStartTime() {
        return startTime;
    }

    public String getTrans() {
        return trans;
    }

    public String getTransAlphabet() {
        return transAlphabet;
    }
}
