/*
 * Gson model of a listening question: a correct index and the answer items, linked through each
 * item's own index field.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ListeningContent {
    /**
     * correctIndex is a primitive, so a missing value reads as 0 and matches an item whose index
     * is 0.
     */
    @SerializedName("correct_index")
    private int correctIndex;

    @SerializedName("items")
    private List<ListeningContentItem> items;

    public ListeningContent() {
    }

    public ListeningContent(int correctIndex, List<ListeningContentItem> items) {
        this.correctIndex = correctIndex;
        this.items = items;
    }

    public int getCorrectIndex() {
        return correctIndex;
    }

    public List<ListeningContentItem> getItems() {
        return items;
    }

    /** The item whose index is the correct one, or null when none is. */
    public ListeningContentItem getCorrectListeningContent() {
        if (items == null) {
            return null;
        }
        for (ListeningContentItem item : items) {
            // Matches on the item's index field rather than its list position, so items may arrive
            // in any order; correctIndex 2 finds the item whose index is 2 even when it sits
            // first. Null items are skipped.
            if (item != null && item.getIndex() == correctIndex) {
                return item;
            }
        }
        return null;
    }

}
