package us.brinonex.elsa.contents.model;

import java.util.List;

import us.brinonex.elsa.level.LevelCategory;

/**
 * A level's list of plain exercises, keyed by a raw category string and a level id.
 */
public class Contents implements GameContent {
    private final String levelCategory;
    private final int levelId;
    private final List<Content> contents;


    public Contents(final String levelCategory,
                    final int levelId,
                    final List<Content> contents) {
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.contents = contents;
    }

    @Override
    public LevelCategory getLevelCategory() {
        // The category string is converted on every call rather than once, so an unknown string
        // surfaces here, not in the constructor.
        return LevelCategory.fromCategory(levelCategory);
    }

    @Override
    public int getLevelId() {
        return levelId;
    }


    @Override
    public List<? extends Object> getContents() {
        return contents;
    }
}
