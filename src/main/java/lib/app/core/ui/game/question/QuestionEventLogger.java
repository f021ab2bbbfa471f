/*
 * Builds one log line per answer from the lesson's question info, which is fixed at construction,
 * plus the question text, its index and its points. The line is sent to the app logger under a
 * single tag.
 */
package lib.app.core.ui.game.question;

import java.util.Locale;

import lib.app.core.game.QuestionInfo;
import us.brinonex.elsa.log.Logger;

/**
 * Writes one log line per answered question of a lesson.
 */
public class QuestionEventLogger {
    private static final String TAG = "QuestionEvent";

    private final QuestionInfo questionInfo;

    public QuestionEventLogger(QuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
    }

    public void log(String question, int points, int questionIndex) {
        // Locale.ROOT keeps the numbers in ASCII digits on every device. A null game type leaves
        // the first bracket slot empty, e.g. "m1/l2 #3 [ listen] hi -> 80".
        Logger.log(TAG, String.format(Locale.ROOT, "%s/%s #%d [%s %s] %s -> %d",
                questionInfo.getModuleId(), questionInfo.getLessonId(), questionIndex,
                questionInfo.getGameType() != null ? questionInfo.getGameType().getGameType() : "",
                questionInfo.getQuestionType(), question, points));
    }
}
