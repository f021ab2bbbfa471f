/*
 * Request body reporting a lesson with its list of Scores and lesson context. Two constructors
 * build two shapes of the same body. The first fills numeric module and lesson ids, topic, lesson
 * type and first/last-of-module flags. The second fills parent module, lesson data id, module and
 * game types, hint flags, profile, time zone and recommendation fields. Fields the chosen
 * constructor skips stay null, and with no setters the shape is fixed at construction; both shapes
 * share scores, moduleId, lessonId, themeId, timeSpent and dateTime.
 */
package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LessonScore {
    /**
     * The list is stored as given, without a copy, so later changes by the caller show up when it
     * is serialized.
     */
    @SerializedName("scores")
    private List<Scores> scores;

    @SerializedName("module_id")
    private String moduleId;

    @SerializedName("module_numeric_id")
    private Integer moduleNumericId;

    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("lesson_numeric_id")
    private Integer lessonNumericId;

    @SerializedName("theme_id")
    private String themeId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("lesson_type")
    private String lessonType;

    /**
     * Boxed Integer, so null and 0 stay distinct values.
     */
    @SerializedName("time_spent")
    private Integer timeSpent;

    @SerializedName("first_lesson_of_module")
    private Boolean firstLessonOfModule;

    @SerializedName("last_lesson_of_module")
    private Boolean lastLessonOfModule;

    /**
     * Stored as a caller-formatted string; nothing here parses or validates it, as in
     * AssessmentLessonScore.
     */
    @SerializedName("date_time")
    private String dateTime;

    /**
     * Set only by the first constructor; the second leaves it null.
     */
    @SerializedName("d0_initiative")
    private Boolean d0Initiative;

    @SerializedName("module_type")
    private String moduleType;

    @SerializedName("game_type")
    private String gameType;

    /**
     * Both hint flags are set only by the second constructor.
     */
    @SerializedName("gold_hint_used")
    private Boolean goldHintUsed;

    @SerializedName("silver_hint_used")
    private Boolean silverHintUsed;

    @SerializedName("parent_module")
    private String parentModule;

    @SerializedName("lesson_data_id")
    private String lessonDataId;

    @SerializedName("complete_profile")
    private Boolean completeProfile;

    @SerializedName("time_zone")
    private String timeZone;

    @SerializedName("coach_recommended")
    private Boolean coachRecommended;

    @SerializedName("recommended_source")
    private String recommendedSource;

    public LessonScore() {
    }

    /**
     * Builds the numeric-id shape; parentModule, lessonDataId, moduleType, gameType, both hint
     * flags, completeProfile, timeZone, coachRecommended and recommendedSource stay null. Two
     * Integers and two Booleans sit among the arguments, so swapping moduleNumericId with
     * lessonNumericId, or the first and last flags, still compiles.
     */
    public LessonScore(List<Scores> scores, String moduleId, Integer moduleNumericId, String lessonId, Integer lessonNumericId, String themeId, String topicId, String lessonType, Integer timeSpent, Boolean firstLessonOfModule, Boolean lastLessonOfModule, String dateTime, Boolean d0Initiative) {
        this.scores = scores;
        this.moduleId = moduleId;
        this.moduleNumericId = moduleNumericId;
        this.lessonId = lessonId;
        this.lessonNumericId = lessonNumericId;
        this.themeId = themeId;
        this.topicId = topicId;
        this.lessonType = lessonType;
        this.timeSpent = timeSpent;
        this.firstLessonOfModule = firstLessonOfModule;
        this.lastLessonOfModule = lastLessonOfModule;
        this.dateTime = dateTime;
        this.d0Initiative = d0Initiative;
    }

    /**
     * Builds the second shape; moduleNumericId, lessonNumericId, topicId, lessonType, the
     * first/last flags and d0Initiative stay null. The seven parameters after scores are all
     * Strings, from moduleId to gameType, so the compiler cannot catch a swap among them.
     */
    public LessonScore(List<Scores> scores, String moduleId, String parentModule, String lessonId, String lessonDataId, String themeId, String moduleType, String gameType, Integer timeSpent, Boolean goldHintUsed, Boolean silverHintUsed, String dateTime, Boolean completeProfile, String timeZone, Boolean coachRecommended, String recommendedSource) {
        this.scores = scores;
        this.moduleId = moduleId;
        this.parentModule = parentModule;
        this.lessonId = lessonId;
        this.lessonDataId = lessonDataId;
        this.themeId = themeId;
        this.moduleType = moduleType;
        this.gameType = gameType;
        this.timeSpent = timeSpent;
        this.goldHintUsed = goldHintUsed;
        this.silverHintUsed = silverHintUsed;
        this.dateTime = dateTime;
        this.completeProfile = completeProfile;
        this.timeZone = timeZone;
        this.coachRecommended = coachRecommended;
        this.recommendedSource = recommendedSource;
    }

    public List<Scores> getScores() {
        return scores;
    }

    public String getModuleId() {
        return moduleId;
    }

    public Integer getModuleNumericId() {
        return moduleNumericId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public Integer getLessonNumericId() {
        return lessonNumericId;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getLessonType() {
        return lessonType;
    }

    public Integer getTimeSpent() {
        return timeSpent;
    }

    public Boolean getFirstLessonOfModule() {
        return firstLessonOfModule;
    }

    public Boolean getLastLessonOfModule() {
        return lastLessonOfModule;
    }

    public String getDateTime() {
        return dateTime;
    }

    public Boolean getD0Initiative() {
        return d0Initiative;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getGameType() {
        return gameType;
    }

    public Boolean getGoldHintUsed() {
        return goldHintUsed;
    }

    public Boolean getSilverHintUsed() {
        return silverHintUsed;
    }

    public String getParentModule() {
        return parentModule;
    }

    public String getLessonDataId() {
        return lessonDataId;
    }

    public Boolean getCompleteProfile() {
        return completeProfile;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Boolean getCoachRecommended() {
        return coachRecommended;
    }

    public String getRecommendedSource() {
        return recommendedSource;
    }
}
