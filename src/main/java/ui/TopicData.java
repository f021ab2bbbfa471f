/*
 * Holds one topic and a list of sibling topics, which is never null after construction, and turns
 * the list's integer ids into strings in list order.
 */
package ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit a paywall was opened for, with the book it belongs to.
 */
public class TopicData {
    private final TopicItem topic;
    private final List<TopicItem> bookTopics;

    public TopicData(TopicItem topic, List<TopicItem> bookTopics) {
        this.topic = topic;
        // A null list becomes an empty one, so getAllTopicIds can loop without a null check and
        // returns an empty list.
        this.bookTopics = bookTopics != null ? bookTopics : new ArrayList<>();
    }

    public TopicItem getTopic() {
        return topic;
    }

    /** The ids of every unit of the book, as sent with a bundle purchase. */
    public List<String> getAllTopicIds() {
        List<String> ids = new ArrayList<>();
        for (TopicItem item : bookTopics) {
            // Items without an id are skipped, so the result can be shorter than the list; for ids
            // 4, null, 7 it returns "4", "7".
            if (item.getId() != null) {
                ids.add(item.getId().toString());
            }
        }
        return ids;
    }
}
