/*
 * Answers to one collector: the collector's id, an answer type string and a list of answer
 * strings.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class InfoCollectorData {
    /**
     * The Java name differs from the JSON key, which is plain id. Renaming the field is harmless,
     * but changing the annotation changes the wire format.
     */
    @SerializedName("id")
    private String collectorId;

    @SerializedName("answer_type")
    private String answerType;

    @SerializedName("answers")
    private List<String> answers;

    public InfoCollectorData() {
    }

    public InfoCollectorData(String collectorId, String answerType, List<String> answers) {
        this.collectorId = collectorId;
        this.answerType = answerType;
        this.answers = answers;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<String> getAnswers() {
        return answers;
    }
}
