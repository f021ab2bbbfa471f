package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.a_2;
import com.google.android.youtube.player.b_2;

/**
 * Once the YouTube player is ready, stores it on the activity, follows fullscreen changes and
 * loads the video.
 */
class CelebrityPlayerInitListener implements b_2.c_2 {

    final LevelsScreenActivity activity;
    final boolean playIntro;
    final String url;

    CelebrityPlayerInitListener(LevelsScreenActivity activity, boolean playIntro, String url) {
        this.activity = activity;
        this.playIntro = playIntro;
        this.url = url;
    }

    @Override
    public void b(b_2.g_2 provider, b_2 player, boolean b) {
        // The activity keeps the player so onBackPressed and releasePlayers can reach it.
        this.activity.youtubePlayer = player;
        this.activity.youtubePlayer.k(fullscreen -> onFullscreenChanged(fullscreen));
        this.activity.youtubePlayer.m(new CelebrityPlayerStateListener(this));
        this.activity.youtubePlayer.c(this.url);
    }

    @Override
    public void e(b_2.g_2 provider, a_2 youTubeInitializationResult) {
    }

    private void onFullscreenChanged(boolean fullscreen) {
        this.activity.isFullscreen = fullscreen;
    }
}
