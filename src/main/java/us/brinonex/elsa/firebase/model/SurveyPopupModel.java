package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyPopupModel {

    @Expose
    @SerializedName("answer_type")
    private final String answerType;

    @Expose
    @SerializedName(value = "content")
    private final List<Content> content;

    /**
     * The list is stored as given; null is not replaced with an empty list.
     */
    public SurveyPopupModel(String answerType, List<Content> content) {
        this.answerType = answerType;
        this.content = content;
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<Content> getContent() {
        return content;
    }
}
