/*
 * A piece of text with its language code, read and written by Gson under the keys lang and text;
 * the empty constructor leaves both null.
 */
package us.brinonex.elsa.contents.model.Challenge;

import com.google.gson.annotations.SerializedName;

public class Description {
    @SerializedName("lang")
    private String lang;

    @SerializedName("text")
    private String text;

    public Description() {
    }

    public Description(String lang, String text) {
        this.lang = lang;
        this.text = text;
    }

    public String getLang() {
        return lang;
    }

    public String getText() {
        return text;
    }
}
