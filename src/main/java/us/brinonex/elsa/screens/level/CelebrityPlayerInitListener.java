package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Once the YouTube player is ready, stores it on the activity, follows fullscreen changes and
 * loads the video.
 */
class CelebrityPlayerInitListener implements YouTubePlayer.OnInitializedListener {

    final LevelsScreenActivity activity;
    final boolean playIntro;
    final String url;

    CelebrityPlayerInitListener(LevelsScreenActivity activity, boolean playIntro, String url) {
        this.activity = activity;
        this.playIntro = playIntro;
        this.url = url;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The activity keeps the player so onBackPressed and releasePlayers can reach it.
        this.activity.youtubePlayer = player;
        this.activity.youtubePlayer.setOnFullscreenListener(fullscreen -> onFullscreenChanged(fullscreen));
        this.activity.youtubePlayer.setPlaybackEventListener(new CelebrityPlayerStateListener(this));
        this.activity.youtubePlayer.loadVideo(this.url);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }

    private void onFullscreenChanged(boolean fullscreen) {
        this.activity.isFullscreen = fullscreen;
    }
}
