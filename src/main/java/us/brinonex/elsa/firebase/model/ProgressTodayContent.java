package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one language's entry of the progress-today content; every field is a string, lang
 * included, and each maps to the JSON key in its annotation.
 */
public class ProgressTodayContent {

    @SerializedName("lang")
    private final String language;

    @SerializedName("finish_limit_lessons")
    private final String finishLimitLessons;

    @SerializedName("finished_lessthan_limit")
    private final String finishedLessThanLimit;

    @SerializedName("finished_greaterthan_limit")
    private final String finishedGreaterThanLimit;

    /**
     * Values are stored as given; null is not checked here.
     */
    public ProgressTodayContent(String language, String finishLimitLessons, String finishedLessThanLimit, String finishedGreaterThanLimit) {
        this.language = language;
        this.finishLimitLessons = finishLimitLessons;
        this.finishedLessThanLimit = finishedLessThanLimit;
        this.finishedGreaterThanLimit = finishedGreaterThanLimit;
    }

    public String getFinishedGreaterThanLimit() {
        return finishedGreaterThanLimit;
    }

    public String getFinishedLessThanLimit() {
        return finishedLessThanLimit;
    }

    public String getFinishLimitLessons() {
        return finishLimitLessons;
    }

    public String getLanguage() {
        return language;
    }
}
