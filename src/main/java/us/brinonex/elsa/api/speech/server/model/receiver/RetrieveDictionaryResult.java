package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Model class to support final response information when retrieving dictionary
 */
public class RetrieveDictionaryResult {

    public RetrieveDictionaryResult(Object definitions,
                                    String hash,
                                    Boolean isReal,
                                    String lang,
                                    String text,
                                    List<TranscriptArpabet> transcript,
                                    Map<String, String> translation,
                                    String ttsUrl,
                                    Integer uses,
                                    String version,
                                    boolean success) {
        this.definitions = definitions;
        this.hash = hash;
        this.isReal = isReal;
        this.lang = lang;
        this.text = text;
        this.transcript = transcript;
        this.translation = translation;
        this.ttsUrl = ttsUrl;
        this.uses = uses;
        this.version = version;
        this.success = success;
    }

    /**
     * The parsed value may be a map, list, string or double, depending on the JSON.
     */
    @SerializedName("definitions")
    private final Object definitions;

    @SerializedName("hash")
    private final String hash;

    /**
     * Boxed, so a missing "is_real" key gives null, and unboxing isReal() into a boolean then
     * throws NullPointerException.
     */
    @SerializedName("is_real")
    private final Boolean isReal;

    @SerializedName("lang")
    private final String lang;

    @SerializedName("text")
    private final String text;

    @SerializedName("transcript")
    private final List<TranscriptArpabet> transcript;

    @SerializedName("tts_url")
    private final String ttsUrl;

    /**
     * A missing "uses" key stays null. A non-integer number such as 2.5 makes Gson fail the whole
     * parse.
     */
    @SerializedName("uses")
    private final Integer uses;

    @SerializedName("version")
    private final String version;

    @SerializedName("translation")
    private final Map<String, String> translation;

    /**
     * Primitive, unlike isReal, so a missing "success" key reads as false rather than null.
     */
    @SerializedName("success")
    private final boolean success;

    public Object getDefinitions() {
        return definitions;
    }

    public String getHash() {
        return hash;
    }

    public Boolean isReal() {
        return isReal;
    }

    public String getLang() {
        return lang;
    }

    public String getText() {
        return text;
    }

    public List<TranscriptArpabet> getTranscript() {
        return transcript;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public Integer getUses() {
        return uses;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getTranslation() {
        return translation;
    }

    public boolean isSuccess() {
        return success;
    }
}
