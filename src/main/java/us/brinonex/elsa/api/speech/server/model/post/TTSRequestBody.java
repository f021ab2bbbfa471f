package us.brinonex.elsa.api.speech.server.model.post;

/**
 * Request payload naming the sentence to synthesize; fields are serialized by reflection and have
 * no getters.
 */
public class TTSRequestBody {
    private final String accessToken;
    private final String sentence;

    public TTSRequestBody(String accessToken, String sentence) {
        this.accessToken = accessToken;
        this.sentence = sentence;
    }
}
