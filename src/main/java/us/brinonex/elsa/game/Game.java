package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.api.content.server.model.LessonData;

/**
 * Describes one lesson game to play: ids, type, question type and the lesson content.
 */
public class Game {

    @SerializedName("module_id")
    private final String moduleId;

    @SerializedName("lesson_id")
    private final String lessonId;

    @SerializedName("theme_id")
    private final String themeId;

    @SerializedName("order_id")
    private final int orderId;

    @SerializedName("game_type")
    private final GameType gameType;

    @SerializedName("question_type")
    private final QuestionType questionType;

    @SerializedName("lesson_difficulty_level")
    private final String lessonDifficultyLevel;

    @SerializedName("game_data")
    private final LessonData gameData;

    /**
     * The numeric lesson id uses the JSON key "id", while lessonId is the string id.
     */
    @SerializedName("id")
    private final int lessonNumericId;

    /**
     * The numeric module id uses the JSON key "parent_module".
     */
    @SerializedName("parent_module")
    private final int moduleNumericId;

    @SerializedName("topic_id")
    private final String topicId;

    /**
     * Both numeric ids are ints and come moduleNumericId first, then lessonNumericId; swapping
     * them still compiles.
     */
    public Game(String moduleId, String lessonId, String themeId, int orderId, GameType gameType, QuestionType questionType, String lessonDifficultyLevel, LessonData gameData, int moduleNumericId, int lessonNumericId, String topicId) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.themeId = themeId;
        this.orderId = orderId;
        this.gameType = gameType;
        this.questionType = questionType;
        this.lessonDifficultyLevel = lessonDifficultyLevel;
        this.gameData = gameData;
        this.lessonNumericId = lessonNumericId;
        this.moduleNumericId = moduleNumericId;
        this.topicId = topicId;
    }

    public LessonData getGameData() {
        return gameData;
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

    public int getLessonNumericId() {
        return lessonNumericId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public int getModuleNumericId() {
        return moduleNumericId;
    }

    public int getOrderId() {
        return orderId;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getTopicId() {
        return topicId;
    }
}
