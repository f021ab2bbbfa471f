package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Sits on the influencer YouTube player and pauses the first play unless autoplay was asked for.
 */
class CelebrityPlayerStateListener implements YouTubePlayer.PlaybackEventListener {

    private boolean pauseOnStart;
    final CelebrityPlayerInitListener initListener;

    CelebrityPlayerStateListener(CelebrityPlayerInitListener initListener) {
        this.initListener = initListener;
        // Read when the listener is created, so a later change to autoPlayVideo has no effect on
        // this player.
        this.pauseOnStart = !initListener.activity.autoPlayVideo;
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onBuffering(boolean isBuffering) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPlaying() {
        // The first start is paused only once; later starts track the intro play while
        // playAfterLoad is still set.
        if (this.pauseOnStart) {
            if (this.initListener.activity.youtubePlayer != null) {
                this.initListener.activity.youtubePlayer.pause();
            }
            this.pauseOnStart = false;
        } else {
            if (this.initListener.playIntro && this.initListener.activity.playAfterLoad) {
                LevelsScreenActivity.playIntroVideoFor(this.initListener.activity);
            }
        }
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
    }
}
