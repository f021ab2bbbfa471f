package com.syvinor.shake.internal;

import android.media.MediaPlayer;

/**
 * When the player is prepared, setup is left to VideoAttachmentViewHolder.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public MediaPreparedListener() {
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        VideoAttachmentViewHolder.setupPlayer(mediaPlayer);
    }
}
