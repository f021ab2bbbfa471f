package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Times plays of the planet YouTube video and starts end-time polling on the first start.
 */
class PlanetPlayerStateListener implements YouTubePlayer.PlaybackEventListener {

    boolean startReported;
    final PlanetPlayerInitListener initListener;

    PlanetPlayerStateListener(PlanetPlayerInitListener initListener) {
        this.initListener = initListener;
        this.startReported = false;
    }

    @Override
    public void onStopped() {
        // The play event is sent only once the position is past the start offset.
        if (this.initListener.activity.youtubePlayer != null && this.initListener.activity.youtubePlayer.getCurrentTimeMillis() > 0 && this.initListener.activity.youtubePlayer.getCurrentTimeMillis() > this.initListener.startMillis) {
            if (this.initListener.activity.isPlanetIntro) {
                LevelsScreenActivity.recordWatchDurationFor(this.initListener.activity);
                LevelsScreenActivity.trackPlanetVideoPlayFor(this.initListener.activity);
            }
        }
    }

    @Override
    public void onBuffering(boolean isBuffering) {
    }

    @Override
    public void onPaused() {
        LevelsScreenActivity.recordWatchDurationFor(this.initListener.activity);
    }

    @Override
    public void onPlaying() {
        if (this.initListener.activity.playStartMillis == -1) {
            this.initListener.activity.playStartMillis = System.currentTimeMillis();
        }
        // Polling starts only once per listener, however many times playback starts again.
        if (!this.startReported) {
            LevelsScreenActivity.pollYoutubePlayerFor(this.initListener.activity, this.initListener.endMillis);
            this.startReported = true;
        }
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
    }
}
