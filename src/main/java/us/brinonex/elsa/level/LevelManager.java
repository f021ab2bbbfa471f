package us.brinonex.elsa.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.contents.model.GameContent;

/**
 * Holds the levels of each category and the game content of each level.
 */
public class LevelManager {

    private final List<Level> levels;
    private final Map<String, GameContent> contents = new HashMap<>();

    public LevelManager(List<Level> levels, List<? extends GameContent> gameContents) {
        this.levels = levels != null ? new ArrayList<>(levels) : new ArrayList<Level>();
        if (gameContents != null) {
            for (GameContent content : gameContents) {
                contents.put(key(content.getLevelCategory(), content.getLevelId()), content);
            }
        }
    }

    private static String key(LevelCategory category, int levelId) {
        return category + "/" + levelId;
    }

    /**
     * Returns null when the category has no level with this id.
     */
    public Level getLevel(LevelCategory category, int levelId) {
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
}
