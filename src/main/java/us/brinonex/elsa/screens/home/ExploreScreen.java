package us.brinonex.elsa.screens.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.TopicsScreenHelper;
import us.brinonex.elsa.screens.home.model.ExploreTopicModel;
import us.brinonex.elsa.utils.StringUtils;

public class ExploreScreen {
    private final ScreenBase screen;
    private final View rootView;
    private final AnalyticsTracker analyticsTracker;
    private ListView topicListView;
    private TopicsScreenHelper topicsHelper;

    public ExploreScreen(ScreenBase screen, View rootView, AnalyticsTracker analyticsTracker) {
        this.screen = screen;
        this.rootView = rootView;
        this.analyticsTracker = analyticsTracker;
        topicsHelper = new TopicsScreenHelper(screen, analyticsTracker);
    }

    public void initViews() {
        topicListView = (ListView) rootView.findViewById(R.id.topic_listview);
    }

    public void populateDataToListViews() {
        refreshAdapter();
    }

    /**
     * Show the list of topics.
     */
    private void refreshAdapter() {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        // With no content loaded yet, the list is left as it is.
        if (contentHolder == null) {
            return;
        }

        // Retrieve list of explore topics.
        List<ExploreTopicModel> topics = topicsHelper.getTopics(contentHolder);

        /* Keep the scroll position after refreshing the list view. */
        // save index and top position
        int index = topicListView.getFirstVisiblePosition();
        View v = topicListView.getChildAt(0);
        // An empty list has no first child, so the offset defaults to 0.
        int top = (v == null) ? 0 : (v.getTop());

        ExploreTopicAdapter adapter = new ExploreTopicAdapter(screen, analyticsTracker, topics);
        topicListView.setAdapter(adapter);

        // set position (scroll)
        topicListView.setSelectionFromTop(index, top);
    }

    public final class ExploreTopicAdapter extends BaseAdapter {
        private final List<ExploreTopicModel> topics;
        private final Context context;
        private final AnalyticsTracker analyticsTracker;

        ExploreTopicAdapter(Context context, AnalyticsTracker analyticsTracker, List<ExploreTopicModel> topics) {
            this.context = context;
            this.analyticsTracker = analyticsTracker;
            this.topics = topics;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        /**
         * Returns the position rather than the topic, so callers must look up topics by index.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.explore_topic_list_item, parent, false);

                viewHolder = new ViewHolder();

                // Get all the views.
                viewHolder.nameText = (TextView) view.findViewById(R.id.topic_item_name);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.topic_progress);
                viewHolder.image = (ImageView) view.findViewById(R.id.sdvImage);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Load the topic details.
            final ExploreTopicModel model = topics.get(position);
            String imgString = model.getBgImageLink();
            // A missing background link becomes an empty Uri instead of a null, which keeps
            // Uri.parse from getting a null argument.
            final Uri uri = Uri.parse(StringUtils.isNullOrEmpty(imgString) ? "" : imgString);

            // When there is a foreground image link, the background image is loaded only if that
            // link fails, through ImageLoadListener; otherwise the background is loaded straight
            // away.
            if (!model.getImageLink().isEmpty()) {
                Glide.with(this.context)
                        .load(model.getImageLink())
                        .transition(DrawableTransitionOptions.withCrossFade(150))
                        .listener(new ImageLoadListener(this, viewHolder, uri))
                        .into(viewHolder.image);
            } else {
                loadBackgroundImage(viewHolder, uri);
            }

            viewHolder.nameText.setText(model.getName());
            viewHolder.progressBar.setProgress(model.getProgress());

            // Go to level list screen when the topic is clicked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics link uses the same order as the image loading: the foreground
                    // link first, then the background link.
                    String link = model.getImageLink().isEmpty() ? model.getBgImageLink()
                            : model.getImageLink();
                    if (analyticsTracker != null) {
                        analyticsTracker.recordExploreScreenTopicSelectEvent(model.getName(), link);
                    }

                    topicsHelper.gotoLevelsScreen(model.getModuleIds());
                }
            });

            return view;
        }

        final void loadBackgroundImage(ExploreTopicAdapter.ViewHolder viewHolder, Uri uri) {
            Glide.with(context)
                    .load(uri)
                    .transition(DrawableTransitionOptions.withCrossFade(150))
                    .into(viewHolder.image);
        }

        class ViewHolder {
            private TextView nameText;
            private ProgressBar progressBar;
            private ImageView image;
        }
    }
}
