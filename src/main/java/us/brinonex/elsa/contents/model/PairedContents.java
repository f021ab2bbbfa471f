package us.brinonex.elsa.contents.model;

import java.util.List;

import us.brinonex.elsa.level.LevelCategory;

/**
 * A level made of question and answer pairs instead of single exercises.
 */
public class PairedContents implements GameContent {
    private final String levelCategory;
    private final int levelId;
    private final List<PairedContent> pairedContents;

    public PairedContents(final String levelCategory,
                          final int levelId,
                          final List<PairedContent> pairedContents) {
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.pairedContents = pairedContents;
    }

    @Override
    public LevelCategory getLevelCategory() {
        // The category string is parsed on every call and not checked at construction.
        return LevelCategory.fromCategory(levelCategory);
    }

    @Override
    public int getLevelId() {
        return levelId;
    }

    @Override
    public List<? extends Object> getContents() {
        // Each element is a PairedContent and not a Content, so callers must cast to that type.
        return pairedContents;
    }
}
