/*
 * Holds a level's id, category and game type; build asks the LevelManager bound in GlobalContext
 * for that level's content and wraps it in a GameSession.
 */
package us.brinonex.elsa.game;

import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;

/**
 * Builds the session of a level from the content the level manager holds for it.
 */
public class GameBuilder {
    private final int levelId;
    private final LevelCategory levelCategory;
    private final GameType gameType;

    public GameBuilder(int levelId, LevelCategory levelCategory, GameType gameType) {
        this.levelId = levelId;
        this.levelCategory = levelCategory;
        this.gameType = gameType;
    }

    /**
     * Returns null when the level has no content.
     */
    public GameSession build() {
        // A level manager that is not bound is treated like missing content, so build returns
        // null.
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        GameContent content = levelManager != null ? levelManager.getContent(levelCategory, levelId) : null;
        if (content == null) {
            return null;
        }
        // The game type is passed as given; it is not checked against the content.
        return new GameSession(levelId, levelCategory, gameType, content);
    }
}
