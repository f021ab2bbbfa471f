package us.brinonex.elsa.api.user.server.model.post;

import com.google.gson.annotations.SerializedName;

/**
 * One scored span inside a sentence, shared by posted entries and received scores.
 */
public class WordBankEntryTarget {
    @SerializedName("score_type")
    private final String scoreType;

    /**
     * The start and end offsets are stored as given; nothing here checks that start is at most
     * end.
     */
    @SerializedName("start")
    private final int start;

    @SerializedName("end")
    private final int end;

    public WordBankEntryTarget(String scoreType, int start, int end) {
        this.scoreType = scoreType;
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public String getScoreType() {
        return scoreType;
    }

    public int getStart() {
        return start;
    }
}
