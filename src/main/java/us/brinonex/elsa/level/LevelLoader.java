/*
 * Turns the bundled levels asset into a LevelManager. Gson parses the file into private mirror
 * classes. load then walks each level entry and resolves its category, game type and resource
 * names. It builds one Level, plus one content object for the same category and id when the entry
 * has pairs or exercises. A missing or unreadable file yields a manager with no levels.
 */
package us.brinonex.elsa.level;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.contents.model.Contents;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.contents.model.PairedContent;
import us.brinonex.elsa.contents.model.PairedContents;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.log.Logger;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * Reads the levels of the lobby categories and their game content from the bundled asset
 * levels.json. Audio and illustrations are named by their raw/drawable resource names.
 */
public class LevelLoader {

    public static final String LEVELS_ASSET = "levels.json";

    /**
     * Mirror of the JSON top level; any key absent from the file leaves its field at the default,
     * so a missing "levels" array stays null.
     */
    private static class LevelsFile {
        @SerializedName("levels")
        List<LevelEntry> levels;
    }

    private static class LevelEntry {
        @SerializedName("category")
        String category;
        @SerializedName("id")
        int id;
        @SerializedName("game_type")
        String gameType;
        @SerializedName("name")
        String name;
        @SerializedName("phoneme")
        String phoneme;
        @SerializedName("title")
        String title;
        @SerializedName("description")
        String description;
        @SerializedName("illustration")
        String illustration;
        /**
         * Defaults to false when the key is absent.
         */
        @SerializedName("unlocked")
        boolean unlocked;
        @SerializedName("pairs")
        List<PairEntry> pairs;
        @SerializedName("exercises")
        List<ExerciseEntry> exercises;
    }

    private static class PairEntry {
        @SerializedName("id")
        int id;
        @SerializedName("question")
        ExerciseEntry question;
        @SerializedName("answer")
        ExerciseEntry answer;
    }

    private static class ExerciseEntry {
        @SerializedName("sentence")
        String sentence;
        @SerializedName("hint")
        String hint;
        @SerializedName("audio")
        String audio;
        @SerializedName("stress_markers")
        List<WordStressMarker> stressMarkers;
        @SerializedName("phonemes")
        List<Phoneme> phonemes;
    }

    public static LevelManager load(Context context) {
        List<Level> levels = new ArrayList<>();
        List<GameContent> contents = new ArrayList<>();
        LevelsFile file = read(context);
        if (file != null && file.levels != null) {
            for (LevelEntry entry : file.levels) {
                LevelCategory category = LevelCategory.fromCategory(entry.category);
                GameType gameType = GameType.from(entry.gameType);
                // Entries whose category or game type do not resolve are logged and dropped
                // entirely, with no Level and no content.
                if (category == null || gameType == null) {
                    Logger.log("Level " + entry.category + "/" + entry.id + " has an unknown category or game type");
                    continue;
                }
                int illustrationResId = resourceId(context, entry.illustration, "drawable");
                // A missing phoneme becomes an empty string and an unresolved illustration (id 0)
                // becomes -1, so consumers see -1 rather than 0 for no image.
                LevelInfo info = new LevelInfo(entry.name, entry.phoneme != null ? entry.phoneme : "",
                        entry.title, entry.description, illustrationResId != 0 ? illustrationResId : -1);
                levels.add(new Level(category, entry.id, info, gameType, entry.unlocked));

                // Pairs win over exercises when both are present; an entry with neither still gets
                // its Level but no content, so getContent returns null for it.
                if (entry.pairs != null) {
                    List<PairedContent> pairs = new ArrayList<>();
                    for (PairEntry pair : entry.pairs) {
                        pairs.add(new PairedContent(pair.id, content(context, pair.question), content(context, pair.answer)));
                    }
                    contents.add(new PairedContents(entry.category, entry.id, pairs));
                } else if (entry.exercises != null) {
                    List<Content> items = new ArrayList<>();
                    for (ExerciseEntry exercise : entry.exercises) {
                        items.add(content(context, exercise));
                    }
                    contents.add(new Contents(entry.category, entry.id, items));
                }
            }
        }
        return new LevelManager(levels, contents);
    }

    private static LevelsFile read(Context context) {
        // try-with-resources closes the reader and the asset stream on every path.
        try (Reader reader = new InputStreamReader(context.getAssets().open(LEVELS_ASSET), "UTF-8")) {
            return new Gson().fromJson(reader, LevelsFile.class);
        } catch (IOException | RuntimeException e) {
            Logger.log("Failed to read " + LEVELS_ASSET + ": " + e);
            return null;
        }
    }

    private static Content content(Context context, ExerciseEntry entry) {
        // A pair missing its question or answer therefore holds a null Content on that side.
        if (entry == null) {
            return null;
        }
        Exercise exercise = new Exercise(entry.sentence, entry.hint != null ? entry.hint : "",
                entry.stressMarkers != null ? entry.stressMarkers : new ArrayList<WordStressMarker>(),
                entry.phonemes != null ? entry.phonemes : new ArrayList<Phoneme>());
        // Unlike the illustration, an audio id of 0 is passed on as is.
        return new Content(exercise, resourceId(context, entry.audio, "raw"));
    }

    private static int resourceId(Context context, String name, String type) {
        // Returns 0 for a null or empty name; getIdentifier also returns 0 when no resource of
        // that name and type exists.
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
