package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Model class to support final response information when querying the dictionary
 */
public class QueryDictionaryResult {
    @SerializedName("tts_url")
    private final String ttsUrl;
    @SerializedName("tts_id")
    private final String ttsId;
    /**
     * If the "success" or "is_final" key is missing, these primitives stay false, so a missing key
     * reads as failure or not final.
     */
    @SerializedName("success")
    private final boolean success;
    @SerializedName("is_final")
    private final boolean isFinal;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives (a map, list, string or
     * double), and callers must check the type.
     */
    @SerializedName("definitions")
    private final Object definitions;
    @SerializedName("transcript")
    private final List<TranscriptArpabet> transcript;
    @SerializedName("translation")
    private final Map<String,String> translation;

    public QueryDictionaryResult(String ttsUrl,
                                 String ttsId,
                                 boolean success,
                                 boolean isFinal,
                                 Object definitions,
                                 List<TranscriptArpabet> transcript,
                                 Map<String, String> translation) {
        this.ttsUrl = ttsUrl;
        this.ttsId = ttsId;
        this.success = success;
        this.isFinal = isFinal;
        this.definitions = definitions;
        this.transcript = transcript;
        this.translation = translation;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public String getTtsId() {
        return ttsId;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getDefinitions() {
        return definitions;
    }

    public List<TranscriptArpabet> getTranscript() {
        return transcript;
    }

    public Map<String, String> getTranslation() {
        return translation;
    }

    public boolean isFinal() {
        return isFinal;
    }


}
