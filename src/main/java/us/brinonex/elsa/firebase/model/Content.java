package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one localized message set. The "language" key here differs from the "lang" key
 * used by the other content models.
 */
public class Content {
    @SerializedName("language")
    @Expose
    private final String language;
    @SerializedName("title")
    @Expose
    private final String title;
    @SerializedName("message")
    @Expose
    private final String message;
    @SerializedName("placeholder")
    @Expose
    private final String placeholder;
    /**
     * Maps the JSON key "success_message", so renaming the Java field does not change what is
     * read.
     */
    @SerializedName("success_message")
    @Expose
    private final String successMessage;

    public Content(String language, String title, String message, String placeholder, String successMessage) {
        this.language = language;
        this.title = title;
        this.message = message;
        this.placeholder = placeholder;
        this.successMessage = successMessage;
    }

    public String getLanguage() {
        return language;
    }

    public String getMessage() {
        return message;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getTitle() {
        return title;
    }
}
