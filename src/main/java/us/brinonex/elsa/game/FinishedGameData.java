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
     * Values are stored as given; the list is not copied, so changes made by the caller can be
     * seen here.
     */
    public FinishedGameData(String moduleId, String lessonId, GameType gameType, List<GameResultEntry> resultEntries,
                            int currentScore, float nativeScorePercentage, float overallNativeScorePercentage,
                            String lessonDifficultyLevel, int orderId, int stars) {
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
}
