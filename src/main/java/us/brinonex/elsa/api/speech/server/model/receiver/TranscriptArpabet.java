/*
 * Gson-mapped transcript entry that pairs one word with its ARPAbet and IPA phonetic spellings and
 * locates it in the text through start and end indices.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

public class TranscriptArpabet {
    @SerializedName("word")
    private String word;

    @SerializedName("arpabet")
    private String arpabet;

    @SerializedName("ipa")
    private String ipa;

    /**
     * Ints stay 0 when the JSON lacks the key, so an absent span cannot be told apart from one at
     * the start of the text.
     */
    @SerializedName("start_index")
    private int startIndex;

    @SerializedName("end_index")
    private int endIndex;

    public TranscriptArpabet() {
    }

    public TranscriptArpabet(String word, String arpabet, String ipa, int startIndex, int endIndex) {
        this.word = word;
        this.arpabet = arpabet;
        this.ipa = ipa;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getWord() {
        return word;
    }

    public String getArpabet() {
        return arpabet;
    }

    public String getIpa() {
        return ipa;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
