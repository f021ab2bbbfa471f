package us.brinonex.elsa.speech.api.model.post;

/**
 * Model of ping response body
 */
public class PingResult {
    private final String result;

    /**
     * Fields are final and only set here, so a result never changes after it is built.
     */
    public PingResult(String result) {
        super();
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
