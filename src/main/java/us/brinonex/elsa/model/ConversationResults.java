/*
 * Adds the answered exchanges and a routing type to a ConversationSession's score fields.
 */
package us.brinonex.elsa.model;

import java.util.List;

import us.brinonex.elsa.level.LevelCategory;

/**
 * The result of a played conversation level, with each exchange the user answered. The type tells
 * where the results screen goes on to: 1 sends a user who is not signed in to sign up.
 */
public class ConversationResults extends ConversationSession {
    private final List<? extends ConversationResultItem> items;
    private final int type;

    public ConversationResults(LevelCategory levelCategory, int levelId, int score, int previousHighScore,
                               float scorePercentage, List<? extends ConversationResultItem> items, int type) {
        super(levelCategory, levelId, score, previousHighScore, scorePercentage);
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getItems.
        this.items = items;
        // Stored as given, with no range check.
        this.type = type;
    }

    public List<? extends ConversationResultItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }
}
