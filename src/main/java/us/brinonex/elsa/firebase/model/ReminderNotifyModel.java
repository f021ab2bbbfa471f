package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.user.Language;

public class ReminderNotifyModel {
    @Expose
    @SerializedName(value = "lang")
    private final String language;

    @Expose
    @SerializedName(value = "title_text")
    private final String titleText;

    public ReminderNotifyModel(String language, String titleText) {
        this.language = language;
        this.titleText = titleText;
    }

    /**
     * Builds the built-in English text for a reminder key, for when no remote text is available.
     */
    public static ReminderNotifyModel getDefault(String key) {
        String titleText;
        // The switch calls key.hashCode(), so a null key throws NullPointerException instead of
        // reaching default.
        switch (key) {
            case "notify_daily_v1":
                titleText = "Hey you! Time to practice English. Only 10 minutes!";
                break;
            case "notify_after_open_text1_v1":
                titleText = "I miss you already. Can we practice now?";
                break;
            case "notify_after_open_text2_v1":
                titleText = "Your lesson is waiting for you. Let's practice now.";
                break;
            case "notify_after_registered_text1_v1":
                titleText = "It's time to train your voice and ears with me!";
                break;
            case "notify_after_registered_text2_v1":
                titleText = "Speaking confidently can increase salaries by 40%";
                break;
            case "notify_after_registered_text3_v1":
                titleText = "It's time to train your voice and ears.";
                break;
            // An unknown key gets the same text as notify_daily_v1.
            default:
                titleText = "Hey you! Time to practice English. Only 10 minutes!";
                break;
        }
        // The language is always the English code, whatever the key.
        return new ReminderNotifyModel(Language.ENGLISH.getLanguageCode(), titleText);
    }

    public String getLanguage() {
        return language;
    }

    public String getTitleText() {
        return titleText;
    }
}
