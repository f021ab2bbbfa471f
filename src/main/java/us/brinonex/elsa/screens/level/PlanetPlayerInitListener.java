package us.brinonex.elsa.screens.level;

import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import us.brinonex.elsa.analytics.AnalyticsEvent;


import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.PlanetVideoModel;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Sets up the planet YouTube player at the model's start offset and shows the YouTube fallback if
 * setup fails.
 */
class PlanetPlayerInitListener implements YouTubePlayer.OnInitializedListener {

    final LevelsScreenActivity activity;
    final long endMillis;
    final PlanetVideoModel model;
    final long startMillis;

    PlanetPlayerInitListener(LevelsScreenActivity activity, long endMillis, long startMillis, PlanetVideoModel model) {
        this.activity = activity;
        this.endMillis = endMillis;
        this.startMillis = startMillis;
        this.model = model;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.activity.watchYoutubeInsteadText.setVisibility(View.GONE);
        this.activity.youtubePlayer = player;
        this.activity.youtubePlayer.setOnFullscreenListener(fullscreen -> onFullscreenChanged(fullscreen));
        this.activity.youtubePlayer.setPlaybackEventListener(new PlanetPlayerStateListener(this));
        // The start offset is cast to int; an offset above Integer.MAX_VALUE milliseconds would
        // overflow.
        this.activity.youtubePlayer.loadVideo(this.model.getUrl(), (int) this.startMillis);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // The fallback appears only when there is a URL to open.
        if (!StringUtils.isNullOrEmpty(this.activity.currentVideoUrl)) {
            LevelUtils.logError("YouTube", youTubeInitializationResult.toString());
            LevelUtils.recordEvent(AnalyticsEvent.WATCH_ON_YOUTUBE_INSTEAD_BUTTON_SHOWN);
            this.activity.watchYoutubeInsteadText.setText(this.activity.getString(R.string.watch_youtube_instead));
            this.activity.watchYoutubeInsteadText.setVisibility(View.VISIBLE);
        }
    }

    private void onFullscreenChanged(boolean fullscreen) {
        this.activity.isFullscreen = fullscreen;
    }
}
