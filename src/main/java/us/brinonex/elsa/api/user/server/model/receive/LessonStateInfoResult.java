package us.brinonex.elsa.api.user.server.model.receive;

/**
 * Response holding only a message string, filled by deserialization; there is no getter.
 */
public class LessonStateInfoResult {
    private final String message;

    public LessonStateInfoResult(String message) {
        this.message = message;
    }
}
