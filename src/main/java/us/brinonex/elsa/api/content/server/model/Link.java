/*
 * Gson model holding an exercise's int value together with a sentence and two int indexes.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public class Link {
    @SerializedName("exercise")
    private int exercise;

    @SerializedName("sentence")
    private String sentence;

    /**
     * The primitive indexes read 0 when the JSON leaves them out.
     */
    @SerializedName("start_index")
    private int startIndex;

    @SerializedName("end_index")
    private int endIndex;

    public Link() {
    }

    public Link(int exercise, String sentence, int startIndex, int endIndex) {
        this.exercise = exercise;
        this.sentence = sentence;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getExercise() {
        return exercise;
    }

    public String getSentence() {
        return sentence;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns the same int as getExercise under a second name.
     */
    public int getExerciseId() {
        return exercise;
    }

}
