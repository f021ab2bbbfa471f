package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Has no constructor, so it is filled only by Gson or left with null fields.
 */
public class GetProBannerModel {
    @SerializedName("lang")
    private String language;
    @SerializedName("text")
    private String text;

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
