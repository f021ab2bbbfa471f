package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the user info collector, holding two question sets, key with content and key2
 * with content2.
 */
public class UserInfoCollector {

    @Expose
    @SerializedName("answer_type")
    private final String answerType;

    @Expose
    @SerializedName("key")
    private final String key;

    /**
     * A primitive int, so a missing lesson_count reads as 0.
     */
    @Expose
    @SerializedName("lesson_count")
    private final int lessonCount;

    @Expose
    @SerializedName(value = "content")
    private final List<InfoCollectorContent> content;

    @Expose
    @SerializedName(value = "key2")
    private final String key2;

    @Expose
    @SerializedName(value = "content2")
    private final List<InfoCollectorContent> content2;

    /**
     * Values are stored as given; either content list may be null.
     */
    public UserInfoCollector(String answerType, String key, int lessonCount, List<InfoCollectorContent> content, String key2, List<InfoCollectorContent> content2) {
        this.answerType = answerType;
        this.key = key;
        this.lessonCount = lessonCount;
        this.content = content;
        this.key2 = key2;
        this.content2 = content2;
    }

    public String getAnswerType() {
        return answerType;
    }

    public List<InfoCollectorContent> getContent() {
        return content;
    }

    public List<InfoCollectorContent> getContent2() {
        return content2;
    }

    public String getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }

    public int getLessonCount() {
        return lessonCount;
    }
}
