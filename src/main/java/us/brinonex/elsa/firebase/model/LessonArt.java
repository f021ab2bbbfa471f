package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so it is built only by Gson or by getDefault.
 */
public class LessonArt {
    @SerializedName("characters")
    @Expose
    private final List<Character> characters;

    private LessonArt(List<Character> characters) {
        this.characters = characters;
    }

    /**
     * The default has an empty list, never null, so callers can iterate it without a check.
     */
    public static LessonArt getDefault() {
        List<Character> characters = new ArrayList<>();
        return new LessonArt(characters);
    }

    public List<Character> getCharacters() {
        return characters;
    }
}
