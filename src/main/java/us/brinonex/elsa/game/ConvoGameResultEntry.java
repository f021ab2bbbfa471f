package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.brinonex.elsa.api.content.server.model.Link;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.score.ScoreType;

/**
 * Result of one conversation turn: the question, the expected answer, the user's recording and its
 * scores.
 */
public class ConvoGameResultEntry {

    @SerializedName("question")
    private final String question;

    @SerializedName("question_audio_res_id")
    private final String questionAudioResId;

    @SerializedName("answer")
    private final String answer;

    @SerializedName("answer_audio_res_id")
    private final String answerAudioResId;

    @SerializedName("answer_phonemes")
    private final List<Phoneme> answerPhonemes;

    /**
     * No SerializedName here, so Gson uses the field name allPhonemes as the JSON key.
     */
    private final List<Phoneme> allPhonemes;

    /**
     * No SerializedName here either, so the JSON key is links.
     */
    private final List<Link> links;

    @SerializedName("user_answer_audio_res_path")
    private final String userAnswerAudioResPath;

    /**
     * The expected-answer score type; streamScoreTypeUser below holds the user's.
     */
    @SerializedName("score_type")
    private final ScoreType scoreType;

    @SerializedName("stream_score_type_user")
    private final ScoreType streamScoreTypeUser;

    /**
     * A primitive double, so a missing key reads as 0.0.
     */
    @SerializedName("nativeness_score_percentage_user")
    private final double nativenessScorePercentageUser;

    @SerializedName("questioner_icon_url")
    private final String questionerIconUrl;

    /**
     * Every value is stored as given; no list is copied and nothing is checked for null.
     */
    public ConvoGameResultEntry(String question, String questionAudioResId, String answer, String answerAudioResId,
                                List<Phoneme> answerPhonemes, List<Phoneme> allPhonemes, List<Link> links, String userAnswerAudioResPath,
                                ScoreType scoreType, ScoreType streamScoreTypeUser, double nativenessScorePercentageUser,
                                String questionerIconUrl) {
        this.question = question;
        this.questionAudioResId = questionAudioResId;
        this.answer = answer;
        this.answerAudioResId = answerAudioResId;
        this.answerPhonemes = answerPhonemes;
        this.allPhonemes = allPhonemes;
        this.links = links;
        this.userAnswerAudioResPath = userAnswerAudioResPath;
        this.scoreType = scoreType;
        this.streamScoreTypeUser = streamScoreTypeUser;
        this.nativenessScorePercentageUser = nativenessScorePercentageUser;
        this.questionerIconUrl = questionerIconUrl;
    }

    public List<Phoneme> getAllPhonemes() {
        return allPhonemes;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerAudioResId() {
        return answerAudioResId;
    }

    public List<Phoneme> getAnswerPhonemes() {
        return answerPhonemes;
    }

    public List<Link> getLinks() {
        return links;
    }

    public double getNativenessScorePercentageUser() {
        return nativenessScorePercentageUser;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionAudioResId() {
        return questionAudioResId;
    }

    public String getQuestionerIconUrl() {
        return questionerIconUrl;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }

    public ScoreType getStreamScoreTypeUser() {
        return streamScoreTypeUser;
    }

    public String getUserAnswerAudioResPath() {
        return userAnswerAudioResPath;
    }
}
