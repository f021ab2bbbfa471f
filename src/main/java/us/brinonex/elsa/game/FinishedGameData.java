package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Summary of a finished lesson game; subclasses add game-specific entries to it.
 */
public class FinishedGameData {

    @SerializedName("module_id")
    private final String moduleId;

    @SerializedName("lesson_id")
    private final String lessonId;

    @SerializedName("game_type")
    private final GameType gameType;

    /**
     * Shared result entries, one GameResultEntry per question.
     */
    @SerializedName("result_entries")
    private final List<GameResultEntry> resultEntries;

    /**
     * Primitive numeric fields read as 0 when their JSON key is missing.
     */
    @SerializedName("current_score")
    private final int currentScore;

    @SerializedName("native_score_percentage")
    private final float nativeScorePercentage;

    @SerializedName("overall_native_score_percentage")
    private final float overallNativeScorePercentage;

    @SerializedName("lesson_difficulty_level")
    private final String lessonDifficultyLevel;

    @SerializedName("order_id")
    private final int orderId;

    @SerializedName("stars")
    private final int stars;

    /**
     * The server's lesson values of the skill scores; null when the server sent none.
     */
    @SerializedName("eps_user")
    private final Float epsUser;

    @SerializedName("ns_lesson")
    private final Float nsLesson;

    @SerializedName("ons_user")
    private final Float onsUser;

    @SerializedName("wss_target")
    private final Float wssTarget;

    @SerializedName("sis_lesson")
    private final Float sisLesson;

    @SerializedName("lis_lesson")
    private final Float lisLesson;

    @SerializedName("fls_lesson")
    private final Float flsLesson;

    /**
     * Values are stored as given; the list is not copied, so changes made by the caller can be
     * seen here.
     */
    public FinishedGameData(String moduleId, String lessonId, GameType gameType, List<GameResultEntry> resultEntries,
                            int currentScore, float nativeScorePercentage, float overallNativeScorePercentage,
                            String lessonDifficultyLevel, int orderId, int stars) {
        this(moduleId, lessonId, gameType, resultEntries, currentScore, nativeScorePercentage, overallNativeScorePercentage,
                lessonDifficultyLevel, orderId, stars, null, null, null, null, null, null, null);
    }

    public FinishedGameData(String moduleId, String lessonId, GameType gameType, List<GameResultEntry> resultEntries,
                            int currentScore, float nativeScorePercentage, float overallNativeScorePercentage,
                            String lessonDifficultyLevel, int orderId, int stars, Float epsUser, Float nsLesson,
                            Float onsUser, Float wssTarget, Float sisLesson, Float lisLesson, Float flsLesson) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.gameType = gameType;
        this.resultEntries = resultEntries;
        this.currentScore = currentScore;
        this.nativeScorePercentage = nativeScorePercentage;
        this.overallNativeScorePercentage = overallNativeScorePercentage;
        this.lessonDifficultyLevel = lessonDifficultyLevel;
        this.orderId = orderId;
        this.stars = stars;
        this.epsUser = epsUser;
        this.nsLesson = nsLesson;
        this.onsUser = onsUser;
        this.wssTarget = wssTarget;
        this.sisLesson = sisLesson;
        this.lisLesson = lisLesson;
        this.flsLesson = flsLesson;
    }

    public int getCurrentScore() {
        return currentScore;
    }

    public GameType getGameType() {
        return gameType;
    }

    public String getLessonDifficultyLevel() {
        return lessonDifficultyLevel;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public float getNativeScorePercentage() {
        return nativeScorePercentage;
    }

    public int getOrderId() {
        return orderId;
    }

    public float getOverallNativeScorePercentage() {
        return overallNativeScorePercentage;
    }

    public List<GameResultEntry> getResultEntries() {
        return resultEntries;
    }

    public int getStars() {
        return stars;
    }

    public Float getEpsUser() {
        return epsUser;
    }

    public Float getNsLesson() {
        return nsLesson;
    }

    public Float getOnsUser() {
        return onsUser;
    }

    public Float getWssTarget() {
        return wssTarget;
    }

    public Float getSisLesson() {
        return sisLesson;
    }

    public Float getLisLesson() {
        return lisLesson;
    }

    public Float getFlsLesson() {
        return flsLesson;
    }
}
