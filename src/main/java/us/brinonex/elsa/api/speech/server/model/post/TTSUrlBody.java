package us.brinonex.elsa.api.speech.server.model.post;

/**
 * Payload that asks for the synthesized audio of an earlier request, identified by its ttsId.
 */
public class TTSUrlBody {
    private final String accessToken;
    private final String ttsId;

    public TTSUrlBody(String accessToken, String ttsId) {
        this.accessToken = accessToken;
        this.ttsId = ttsId;
    }
}
