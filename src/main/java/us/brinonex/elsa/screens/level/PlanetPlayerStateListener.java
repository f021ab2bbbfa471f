package us.brinonex.elsa.screens.level;

import com.google.android.youtube.player.b_2;

/**
 * Times plays of the planet YouTube video and starts end-time polling on the first start.
 */
class PlanetPlayerStateListener implements b_2.d_2 {

    boolean startReported;
    final PlanetPlayerInitListener initListener;

    PlanetPlayerStateListener(PlanetPlayerInitListener initListener) {
        this.initListener = initListener;
        this.startReported = false;
    }

    @Override
    public void a() {
        // The play event is sent only once the position is past the start offset.
        if (this.initListener.activity.youtubePlayer != null && this.initListener.activity.youtubePlayer.b() > 0 && this.initListener.activity.youtubePlayer.b() > this.initListener.startMillis) {
            if (this.initListener.activity.isPlanetIntro) {
                LevelsScreenActivity.recordWatchDurationFor(this.initListener.activity);
                LevelsScreenActivity.trackPlanetVideoPlayFor(this.initListener.activity);
            }
        }
    }

    @Override
    public void b(boolean b) {
    }

    @Override
    public void c() {
        LevelsScreenActivity.recordWatchDurationFor(this.initListener.activity);
    }

    @Override
    public void d() {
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
    public void e(int i) {
    }
}
