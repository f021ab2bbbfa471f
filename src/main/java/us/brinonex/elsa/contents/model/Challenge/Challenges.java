package us.brinonex.elsa.contents.model.Challenge;

import java.util.List;

import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.level.LevelCategory;

/**
 * A level whose items are Challenge objects, built from a raw category string and a level id.
 */
public class Challenges implements GameContent {
    private final String levelCategory;
    private final int levelId;
    private final List<Challenge> challenges;

    public Challenges(final String levelCategory,
                      final int levelId,
                      final List<Challenge> challenges) {
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.challenges = challenges;
    }

    @Override
    public LevelCategory getLevelCategory() {
        // The string is converted on every call, so an unknown category appears only when this is
        // read.
        return LevelCategory.fromCategory(levelCategory);
    }

    @Override
    public int getLevelId() {
        return levelId;
    }


    @Override
    public List<? extends Object> getContents() {
        // Elements are Challenge instances, and callers cast them based on the level category.
        return challenges;
    }
}
