/*
 * Holds the answer to a dictionary query: a success flag, the sentence, its transcript entries,
 * translations as a string map, a text-to-speech URL and bytes, and definitions. Gson fills it
 * from the snake_case keys through the empty constructor.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class ComputeDictionaryResult {
    /**
     * A primitive boolean, so a reply without "success" reads as false.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("sentence")
    private String sentence;

    @SerializedName("transcript")
    private List<TranscriptArpabet> transcript;

    @SerializedName("translation")
    private Map<String, String> translation;

    @SerializedName("tts_url")
    private String ttsUrl;

    /**
     * Kept as a string. Nothing here turns it into audio bytes, so callers must convert it before
     * use.
     */
    @SerializedName("tts_bytes")
    private String ttsBytes;

    @SerializedName("definitions")
    private List<Definition> definitions;

    public ComputeDictionaryResult() {
    }

    public ComputeDictionaryResult(boolean success, String sentence, List<TranscriptArpabet> transcript, Map<String, String> translation, String ttsUrl, String ttsBytes, List<Definition> definitions) {
        this.success = success;
        this.sentence = sentence;
        this.transcript = transcript;
        this.translation = translation;
        this.ttsUrl = ttsUrl;
        this.ttsBytes = ttsBytes;
        this.definitions = definitions;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSentence() {
        return sentence;
    }

    public List<TranscriptArpabet> getTranscript() {
        return transcript;
    }

    public Map<String, String> getTranslation() {
        return translation;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public String getTtsBytes() {
        return ttsBytes;
    }

    public List<Definition> getDefinitions() {
        return definitions;
    }
}
