package us.brinonex.elsa.api.user.server.model.receive;

/**
 * Response holding only a message string, filled by deserialization; there is no getter.
 */
public class AssessmentTestPostResult {
    private final String message;

    public AssessmentTestPostResult(String message) {
        this.message = message;
    }
}
