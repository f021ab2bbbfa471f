package us.brinonex.elsa.speech.api.model.post;

import java.util.Map;

/**
 * The map is stored as given, not copied, so later changes by the caller show up in the request.
 */
public class StreamInfoBody {
    private final String sentence;
    private final Map<String, String> userInfo;

    public StreamInfoBody(String sentence, Map<String, String> userInfo) {
        super();
        this.sentence = sentence;
        this.userInfo = userInfo;
    }
}
