package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * Model representing a single phoneme of a word (with its score type and the range of the phoneme
 * within the word)
 */

public class Phoneme {
    @SerializedName("score_type")
    private final String scoreType;
    @SerializedName("start_index")
    private final int startIndex;
    /**
     * Start and end index mark the phoneme's range within the word.
     */
    @SerializedName("end_index")
    private final int endIndex;

    public Phoneme(String scoreType, int startIndex, int endIndex) {
        super();
        this.scoreType = scoreType;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns null when the server sends a name that no PhonemeScoreType has.
     */
    public PhonemeScoreType getScoreType() {
        return PhonemeScoreType.fromName(scoreType);
    }
}
