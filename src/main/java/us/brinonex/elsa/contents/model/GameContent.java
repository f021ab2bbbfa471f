package us.brinonex.elsa.contents.model;

import java.util.List;

import us.brinonex.elsa.level.LevelCategory;

/**
 * Common view of a level's content, whatever kind of items it holds.
 */
public interface GameContent {

    LevelCategory getLevelCategory();

    int getLevelId();

    /**
     * Items come back as Object, and callers must know the concrete type for the category to cast
     * them.
     */
    List<? extends Object> getContents();
}
