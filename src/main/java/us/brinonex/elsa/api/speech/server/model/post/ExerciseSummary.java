/*
 * Builds the JSON summary of one speech stream: the stream id, the server's result text, and four
 * nested objects for the user, the trial, the scores and the server. Each nested class maps its
 * own keys, so the whole object serialises as one tree under user_info, trial_info, scores_info
 * and server_info. Fields are set only through the constructor, and there are no setters.
 */
package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.SerializedName;
import us.brinonex.elsa.screens.game.helper.server.handler.StreamServerInfo;

public class ExerciseSummary {
    @SerializedName("stream_id")
    private String streamId;

    /**
     * Kept as a plain string, so the result text is passed through without parsing.
     */
    @SerializedName("stream_server_result")
    private String streamServerResult;

    @SerializedName("user_info")
    private ExerciseUserInfo userInfo;

    @SerializedName("trial_info")
    private ExerciseTrialInfo trialInfo;

    @SerializedName("scores_info")
    private ExerciseScoresInfo scoresInfo;

    @SerializedName("server_info")
    private StreamServerInfo serverInfo;

    public ExerciseSummary() {
    }

    public ExerciseSummary(String streamId, String streamServerResult, ExerciseUserInfo userInfo, ExerciseTrialInfo trialInfo, ExerciseScoresInfo scoresInfo, StreamServerInfo serverInfo) {
        this.streamId = streamId;
        this.streamServerResult = streamServerResult;
        this.userInfo = userInfo;
        this.trialInfo = trialInfo;
        this.scoresInfo = scoresInfo;
        this.serverInfo = serverInfo;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamServerResult() {
        return streamServerResult;
    }

    public ExerciseUserInfo getUserInfo() {
        return userInfo;
    }

    public ExerciseTrialInfo getTrialInfo() {
        return trialInfo;
    }

    public ExerciseScoresInfo getScoresInfo() {
        return scoresInfo;
    }

    public StreamServerInfo getServerInfo() {
        return serverInfo;
    }
}
