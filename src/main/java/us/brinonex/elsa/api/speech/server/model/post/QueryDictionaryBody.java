/*
 * Request body for a dictionary query: the sentence, its language, the languages to translate
 * into, and whether to include text-to-speech.
 */
package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class QueryDictionaryBody {
    @SerializedName("sentence")
    private String sentence;

    @SerializedName("language")
    private String language;

    @SerializedName("translation_languages")
    private List<String> translationLanguages;

    /**
     * Held as a String, so Gson writes a JSON string rather than a boolean. Under Gson's default
     * settings a null value is left out.
     */
    @SerializedName("include_tts")
    private String includeTts;

    public QueryDictionaryBody() {
    }

    public QueryDictionaryBody(String sentence, String language, List<String> translationLanguages, String includeTts) {
        this.sentence = sentence;
        this.language = language;
        this.translationLanguages = translationLanguages;
        this.includeTts = includeTts;
    }

    public String getSentence() {
        return sentence;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getTranslationLanguages() {
        return translationLanguages;
    }

    public String getIncludeTts() {
        return includeTts;
    }
}
