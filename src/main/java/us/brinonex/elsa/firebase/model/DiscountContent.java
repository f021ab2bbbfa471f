package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Localized discount text, selected by the "lang" key.
 */
public class DiscountContent {
    @SerializedName("lang")
    @Expose
    private final String language;
    @SerializedName("text")
    @Expose
    private final String text;

    public DiscountContent(String language, String text) {
        this.language = language;
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
