package us.brinonex.elsa.firebase.model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.R;
import us.brinonex.elsa.utils.LocaleHelper;

/**
 * Gson model for one localized text entry of the assessment config, where "lang" picks the entry
 * for the user's language.
 */
public class AssessmentTextModel {

    @SerializedName("lang")
    @Expose
    private final String language;
    @SerializedName("text")
    @Expose
    private final String text;

    public AssessmentTextModel(String language, String text) {
        this.language = language;
        this.text = text;
    }

    /**
     * Fallback when no remote entry is usable, built from the device language and the bundled
     * learn_faster string.
     */
    public static AssessmentTextModel getDefault(Activity context) {
        return new AssessmentTextModel(
                LocaleHelper.getLanguage(context),
                context.getResources().getString(R.string.learn_faster));
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }
}
