package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.a_2;
import com.google.android.youtube.player.b_2;

import us.brinonex.elsa.analytics.AnalyticsEvent;


import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.PlanetVideoModel;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Sets up the planet YouTube player at the model's start offset and shows the YouTube fallback if
 * setup fails.
 */
class PlanetPlayerInitListener implements b_2.c_2 {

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
    public void b(b_2.g_2 provider, b_2 player, boolean b) {
        this.activity.watchYoutubeInsteadText.setVisibility(8);
        this.activity.youtubePlayer = player;
        this.activity.youtubePlayer.k(fullscreen -> onFullscreenChanged(fullscreen));
        this.activity.youtubePlayer.m(new PlanetPlayerStateListener(this));
        // The start offset is cast to int; an offset above Integer.MAX_VALUE milliseconds would
        // overflow.
        this.activity.youtubePlayer.h(this.model.getUrl(), (int) this.startMillis);
    }

    @Override
    public void e(b_2.g_2 provider, a_2 youTubeInitializationResult) {
        // The fallback appears only when there is a URL to open.
        if (!StringUtils.isNullOrEmpty(this.activity.currentVideoUrl)) {
            LevelUtils.logError("YouTube", youTubeInitializationResult.toString());
            LevelUtils.recordEvent(AnalyticsEvent.WATCH_ON_YOUTUBE_INSTEAD_BUTTON_SHOWN);
            this.activity.watchYoutubeInsteadText.setText(this.activity.getString(R.string.watch_youtube_instead));
            this.activity.watchYoutubeInsteadText.setVisibility(0);
        }
    }

    private void onFullscreenChanged(boolean fullscreen) {
        this.activity.isFullscreen = fullscreen;
    }
}
