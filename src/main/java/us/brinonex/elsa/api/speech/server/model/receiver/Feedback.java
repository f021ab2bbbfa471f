/*
 * Gson-mapped feedback item: an id, a language, a text and a link, tied to a span of the scored
 * text by start and end indices. The no-argument constructor lets Gson fill the fields by
 * reflection, and the full constructor builds one by hand.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

public class Feedback {
    @SerializedName("id")
    private int id;

    @SerializedName("language")
    private String language;

    @SerializedName("text")
    private String text;

    @SerializedName("link")
    private String link;

    /**
     * Primitive ints stay 0 when the JSON omits the key, so a missing span reads as 0 to 0.
     */
    @SerializedName("start_index")
    private int startIndex;

    @SerializedName("end_index")
    private int endIndex;

    public Feedback() {
    }

    public Feedback(int id, String language, String text, String link, int startIndex, int endIndex) {
        this.id = id;
        this.language = language;
        this.text = text;
        this.link = link;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
