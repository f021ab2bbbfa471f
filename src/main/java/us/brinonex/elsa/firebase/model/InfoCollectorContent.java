package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Localized question text and the answer options for the info collector, selected by "lang".
 */
public class InfoCollectorContent {
    @SerializedName("lang")
    @Expose
    private final String lang;
    @SerializedName("message")
    @Expose
    private final String message;
    @SerializedName("message_under_text")
    @Expose
    private final String messageUnderText;
    /**
     * The answer list keeps the order given in the JSON.
     */
    @SerializedName("answers")
    @Expose
    private final List<UserAnswer> answers;

    public InfoCollectorContent(String lang, String message, String messageUnderText, List<UserAnswer> answers) {
        this.lang = lang;
        this.message = message;
        this.messageUnderText = messageUnderText;
        this.answers = answers;
    }

    public List<UserAnswer> getAnswers() {
        return answers;
    }

    public String getLang() {
        return lang;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageUnderText() {
        return messageUnderText;
    }
}
