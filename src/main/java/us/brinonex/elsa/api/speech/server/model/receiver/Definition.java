/*
 * Holds one dictionary definition: the part of speech, the definition text and an example, read
 * from part_of_speech, definition and example. The getters add no default, so any of the three is
 * null when its key is missing.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

import com.google.gson.annotations.SerializedName;

public class Definition {
    @SerializedName("part_of_speech")
    private String partOfSpeech;

    @SerializedName("definition")
    private String definition;

    @SerializedName("example")
    private String example;

    public Definition() {
    }

    public Definition(String partOfSpeech, String definition, String example) {
        this.partOfSpeech = partOfSpeech;
        this.definition = definition;
        this.example = example;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public String getDefinition() {
        return definition;
    }

    public String getExample() {
        return example;
    }
}
