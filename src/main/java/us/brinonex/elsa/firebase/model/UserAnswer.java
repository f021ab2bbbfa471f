package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAnswer {

    @Expose
    @SerializedName("answer")
    private final String answer;

    @Expose
    @SerializedName("key")
    private final String key;

    public UserAnswer(String answer, String key) {
        this.answer = answer;
        this.key = key;
    }

    public String getAnswer() {
        return answer;
    }

    public String getKey() {
        return key;
    }
}
