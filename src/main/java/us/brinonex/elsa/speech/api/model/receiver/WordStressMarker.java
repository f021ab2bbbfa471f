package us.brinonex.elsa.speech.api.model.receiver;

import com.google.gson.annotations.SerializedName;

/**
 * Model that describes a stress marker height and the range of the stress it represents
 * within the sentence/word
 */

public class WordStressMarker {
    /**
     * Word indices give the range of the word in the sentence, and start and end index give the
     * stress range inside it.
     */
    @SerializedName("word_start_index")
    private final int wordStartIndex;
    @SerializedName("word_end_index")
    private final int wordEndIndex;
    @SerializedName("start_index")
    private final int startIndex;
    @SerializedName("end_index")
    private final int endIndex;
    @SerializedName("word_score_type")
    private final String wordScoreType;
    @SerializedName("score_type")
    private final String scoreType;

    public WordStressMarker(int wordStartIndex, int wordEndIndex, int startIndex, int endIndex,
                            String wordScoreType, String scoreType) {
        this.wordStartIndex = wordStartIndex;
        this.wordEndIndex = wordEndIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.wordScoreType = wordScoreType;
        this.scoreType = scoreType;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Both getters turn the stored strings into enums on every call and return null for values
     * they do not know.
     */
    public WordScoreType getWordScoreType() {
        return WordScoreType.fromName(wordScoreType);
    }

    public StressMarkerScoreType getScoreType() {
        return StressMarkerScoreType.fromScore(scoreType);
    }

    public int getWordStartIndex() {
        return wordStartIndex;
    }

    public int getWordEndIndex() {
        return wordEndIndex;
    }
}
