package us.brinonex.elsa.screens.game;

public class FeedbackInfo {
    private final String feedback;
    private final int feedbackID;
    private String feedbackAudioFilePath;
    private final String feedbackAudioFileDownloadLink;
    private final String audioPathToStrip;
    private final boolean autoHint;
    private final int numFailTry;

    public FeedbackInfo(String feedback, int feedbackID, String feedbackAudioFilePath,
                        String feedbackAudioFileDownloadLink, String audioPathToStrip, boolean autoHint, int numFailTry) {
        this.feedback = feedback;
        this.feedbackID = feedbackID;
        this.feedbackAudioFilePath = feedbackAudioFilePath;
        this.feedbackAudioFileDownloadLink = feedbackAudioFileDownloadLink;
        this.audioPathToStrip = audioPathToStrip;
        this.autoHint = autoHint;
        this.numFailTry = numFailTry;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFeedbackAudioFileDownloadLink() {
        return feedbackAudioFileDownloadLink;
    }

    public String getFeedbackAudioFilePath() {
        return feedbackAudioFilePath;
    }

    /**
     * When isLoc is false, the first and any later copies of audioPathToStrip are removed from the
     * path. For example, "/a/b/x.mp3" with "/a/b/" becomes "x.mp3". When isLoc is true the stored
     * path is returned unchanged.
     */
    public String getFeedbackAudioPath(boolean isLoc) {
        if(isLoc) {
            return feedbackAudioFilePath;
        }
        return feedbackAudioFilePath.contains(audioPathToStrip) ? feedbackAudioFilePath.replace(audioPathToStrip, "") :
                feedbackAudioFilePath;
    }

    public int getFeedbackID() {
        return feedbackID;
    }

    public int getNumFailTry() {
        return numFailTry;
    }

    public boolean isAutoHint() {
        return autoHint;
    }

    public void setFeedbackAudioFilePath(String feedbackAudioFilePath) {
        this.feedbackAudioFilePath = feedbackAudioFilePath;
    }
}
