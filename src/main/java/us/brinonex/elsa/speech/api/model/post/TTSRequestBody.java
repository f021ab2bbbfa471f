package us.brinonex.elsa.speech.api.model.post;

/**
 * Model of request body when requesting TTS generation
 */

public class TTSRequestBody {
    /**
     * Field names are the JSON keys of the request body, so renaming one changes what is sent.
     */
    private final String accessToken;
    private final String sentence;

    public TTSRequestBody(String accessToken, String sentence) {
        this.accessToken = accessToken;
        this.sentence = sentence;
    }
}
