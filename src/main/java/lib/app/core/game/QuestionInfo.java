/*
 * Immutable record of one played question. All eleven values are set once by the constructor and
 * read through getters.
 */
package lib.app.core.game;

import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;

/**
 * Identifies one played question: where it sits in the content and what kind of question it is.
 */
public class QuestionInfo {
    private final String moduleId;
    private final String lessonId;
    private final String themeId;
    /**
     * The only primitive field; the others may be null, because the constructor checks nothing.
     */
    private final int orderId;
    /**
     * gameType and questionType are stored independently, and no pairing between them is checked.
     */
    private final GameType gameType;
    private final QuestionType questionType;
    /**
     * Both are kept as given strings; nothing here loads or validates the audio.
     */
    private final String exerciseText;
    private final String exerciseAudio;
    /**
     * Stored apart from moduleId; the class does not relate the two.
     */
    private final String parentModuleId;
    private final String lessonDbId;
    private final String moduleType;

    /**
     * Many of the arguments are neighbouring Strings, so swapping two of them, such as moduleId
     * and lessonId, still compiles; call sites must follow this order exactly.
     */
    public QuestionInfo(String moduleId, String lessonId, String themeId, int orderId, GameType gameType,
                        QuestionType questionType, String exerciseText, String exerciseAudio,
                        String parentModuleId, String lessonDbId, String moduleType) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.themeId = themeId;
        this.orderId = orderId;
        this.gameType = gameType;
        this.questionType = questionType;
        this.exerciseText = exerciseText;
        this.exerciseAudio = exerciseAudio;
        this.parentModuleId = parentModuleId;
        this.lessonDbId = lessonDbId;
        this.moduleType = moduleType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getThemeId() {
        return themeId;
    }

    public int getOrderId() {
        return orderId;
    }

    public GameType getGameType() {
        return gameType;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public String getExerciseText() {
        return exerciseText;
    }

    public String getExerciseAudio() {
        return exerciseAudio;
    }

    public String getParentModuleId() {
        return parentModuleId;
    }

    public String getLessonDbId() {
        return lessonDbId;
    }

    public String getModuleType() {
        return moduleType;
    }
}
