/*
 * Shows a feature topic's name in the lesson list header and then makes the header visible. All
 * the work happens in the constructor. If either view or the topic from the global content holder
 * is missing, it returns and leaves the header as it was.
 */
package featuretopic;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.utils.LocaleHelper;

/**
 * The header of a feature topic's lesson list: the topic's name in place of the module tabs.
 */
public class FeatureTopicView {

    public FeatureTopicView(Activity activity, String topicId) {
        View layout = activity.findViewById(R.id.feature_topic_layout);
        TextView nameView = activity.findViewById(R.id.feature_topic_name);
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        Topic topic = contentHolder != null ? contentHolder.getTopic(topicId) : null;
        if (layout == null || nameView == null || topic == null) {
            return;
        }
        // TopicFeatureHelper picks the name in the selected display language and falls back to the
        // topic's plain name, so the text is never null.
        nameView.setText(new helpers.TopicFeatureHelper(topic, LocaleHelper.getSelectedDisplayLanguageCode(activity)).getFeatureName());
        layout.setVisibility(View.VISIBLE);
    }
}
