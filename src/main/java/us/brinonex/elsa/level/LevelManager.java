/*
 * Answers lookups over the loaded levels and their content, and derives point totals from them.
 * Levels are kept in the order given, in a private copy. Content is indexed by a category-and-id
 * key. Every query is a linear scan or a map lookup with no caching, so getLevelMaxPoints and
 * getMaxTotalPoints recompute everything on each call.
 */
package us.brinonex.elsa.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.contents.model.Content;
import us.brinonex.elsa.contents.model.Exercise;
import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.contents.model.PairedContent;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/**
 * Holds the levels of each category and the game content of each level.
 */
public class LevelManager {

    private final List<Level> levels;
    private final Map<String, GameContent> contents = new HashMap<>();

    public LevelManager(List<Level> levels, List<? extends GameContent> gameContents) {
        // Copies the list so later changes to the caller's list do not show here; null becomes an
        // empty list.
        this.levels = levels != null ? new ArrayList<>(levels) : new ArrayList<Level>();
        if (gameContents != null) {
            for (GameContent content : gameContents) {
                // Two contents with the same category and id leave only the last one in the map.
                contents.put(key(content.getLevelCategory(), content.getLevelId()), content);
            }
        }
    }

    private static String key(LevelCategory category, int levelId) {
        // Uses the enum constant's name, e.g. TRAVEL and 4 give "TRAVEL/4"; a null category gives
        // "null/4".
        return category + "/" + levelId;
    }

    /**
     * Returns null when the category has no level with this id.
     */
    public Level getLevel(LevelCategory category, int levelId) {
        // Returns the first match in list order if ids repeat within a category.
        for (Level level : levels) {
            if (level.getLevelCategory() == category && level.getLevelId() == levelId) {
                return level;
            }
        }
        return null;
    }

    public List<Level> getLevels(LevelCategory category) {
        List<Level> categoryLevels = new ArrayList<>();
        for (Level level : levels) {
            if (level.getLevelCategory() == category) {
                categoryLevels.add(level);
            }
        }
        return categoryLevels;
    }

    public List<Level> getLevelsByCategory(LevelCategory category) {
        return getLevels(category);
    }

    public boolean hasNextLevel(LevelCategory category, int levelId) {
        // Assumes ids within a category run consecutively: after level 4 it looks for level 5
        // only, so a gap reads as no next level.
        return getLevel(category, levelId + 1) != null;
    }

    public GameContent getContent(LevelCategory category, int levelId) {
        return contents.get(key(category, levelId));
    }

    /**
     * The sum of the scores of all levels.
     */
    public int getTotalPoints() {
        int total = 0;
        for (Level level : levels) {
            total += level.getLevelScore();
        }
        return total;
    }

    public int getScore() {
        return getTotalPoints();
    }

    /**
     * A level's most points are the sum of the most each of its exercises can score in its game, in
     * the points the games add: a sentence's stress type, or each phoneme's or stress marker's own score;
     * a conversation's closing line, which has no answer, scores none.
     */
    public Map<Level, Integer> getLevelMaxPoints() {
        Map<Level, Integer> maxPoints = new HashMap<>();
        for (Level level : levels) {
            int points = 0;
            GameContent content = getContent(level.getLevelCategory(), level.getLevelId());
            if (content != null && content.getContents() != null) {
                for (Object item : content.getContents()) {
                    // For paired content only the answer is scored; a plain Content is scored as
                    // is, and a null item or answer adds nothing.
                    Content scored = item instanceof PairedContent ? ((PairedContent) item).getAnswer() : (Content) item;
                    if (scored != null) {
                        Exercise exercise = scored.getExercise();
                        int maxScore = new GameScoreCalculator(new GenericContent(exercise.getSentence(),
                                exercise.getStressMarkers(), exercise.getPhonemes()), level.getGameType()).getMaxScore();
                        // Sentence stress keeps the calculator's maximum. The other games divide
                        // it by the CORRECT score type and multiply by their own game's per-item
                        // points. The integer division drops any remainder before the
                        // multiplication.
                        points += level.getGameType() == GameType.SENTENCE_STRESS ? maxScore
                                : maxScore / ScoreType.CORRECT.getScore() * (level.getGameType() == GameType.WORD_STRESS
                                ? DecisionScoreType.CORRECT.getScore() : PhonemeScoreType.NORMAL.getScore());
                    }
                }
            }
            maxPoints.put(level, points);
        }
        return maxPoints;
    }

    public int getMaxTotalPoints() {
        int total = 0;
        for (int points : getLevelMaxPoints().values()) {
            total += points;
        }
        return total;
    }
}
