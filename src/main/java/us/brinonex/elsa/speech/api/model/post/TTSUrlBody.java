package us.brinonex.elsa.speech.api.model.post;

/**
 * Model of request body when requesting the URL of a generated TTS
 */

public class TTSUrlBody {
    /**
     * The ttsId is the id returned in TTSRequestResult for an earlier TTS request.
     */
    private final String accessToken;
    private final String ttsId;

    public TTSUrlBody(String accessToken, String ttsId) {
        this.accessToken = accessToken;
        this.ttsId = ttsId;
    }
}
