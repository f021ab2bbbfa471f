/*
 * Decides from the topic's tags whether it is a feature topic, and picks its localized name.
 */
package helpers;

import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.content.server.model.Topic;

/**
 * Tells whether a topic is a feature topic (its tags say so) and gives its name in the user's
 * language.
 */
public class TopicFeatureHelper {

    private static final String FEATURE_TAG = "feature";

    private final Topic topic;
    private final String languageCode;

    public TopicFeatureHelper(Topic topic, String languageCode) {
        this.topic = topic;
        this.languageCode = languageCode;
    }

    public boolean isFeatureTopic() {
        List<String> tags = topic != null ? topic.getTags() : null;
        // A null topic or tag list counts as not a feature topic.
        return tags != null && tags.contains(FEATURE_TAG);
    }

    public String getFeatureName() {
        if (topic == null) {
            return "";
        }
        Map<String, String> names = topic.getNamesI18n();
        // The localized name is used only when that language has a non-null entry. Otherwise the
        // plain name is used, then an empty string, so the result is never null.
        if (names != null && languageCode != null && names.get(languageCode) != null) {
            return names.get(languageCode);
        }
        return topic.getName() != null ? topic.getName() : "";
    }
}
