package us.brinonex.elsa.api.speech.server.model.post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to support data submitted for retrieve dictionary request
 */
public class RetrieveDictionaryBody {

    @SerializedName("tts_id")
    @Expose
    private final String ttsId;

    public RetrieveDictionaryBody(String ttsId) {
        this.ttsId = ttsId;
    }
}
