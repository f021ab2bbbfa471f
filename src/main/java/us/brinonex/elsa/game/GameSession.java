/*
 * Immutable record of one play with no setters. GameBuilder creates it only when content is found,
 * but this constructor itself checks none of its values.
 */
package us.brinonex.elsa.game;

import us.brinonex.elsa.contents.model.GameContent;
import us.brinonex.elsa.level.LevelCategory;

/**
 * One play of a level: which level, its game type and the content it plays.
 */
public class GameSession {
    private final int levelId;
    private final LevelCategory levelCategory;
    private final GameType gameType;
    private final GameContent content;

    public GameSession(int levelId, LevelCategory levelCategory, GameType gameType, GameContent content) {
        this.levelId = levelId;
        this.levelCategory = levelCategory;
        this.gameType = gameType;
        this.content = content;
    }

    public int getLevelId() {
        return levelId;
    }

    public LevelCategory getLevelCategory() {
        return levelCategory;
    }

    public GameType getGameType() {
        return gameType;
    }

    public GameContent getContent() {
        return content;
    }
}
