/*
 * Keeps a single MediaPlayer: every play call first stops and releases the current player, then
 * creates a new one from a raw resource or a file and hands it to start. start wires completion
 * and error handlers that release the player and report to the listener, then begins playback. The
 * mediaPlayer field is the only shared state, and release and stop keep it pointing at a live
 * player or null.
 */
package us.brinonex.elsa.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Plays one feedback clip at a time, from the app's raw resources or from a file.
 */
public class AudioPlayer {

    public interface PlaybackListener {
        void onError();

        void onStart();

        void onFinish();
    }

    /**
     * The word art and sentence stress games' listener: the one names its steps onPrepared,
     * onStarted and onCompleted, the other onError, onStart and onFinish.
     */
    public interface PlaybackCallback extends PlaybackListener {
        /**
         * A PlaybackCallback hears onPrepared just before playback, onStarted right after it and
         * onCompleted when the clip ends; onError is empty unless overridden.
         */
        default void onPrepared() {
        }

        default void onStarted() {
        }

        default void onCompleted() {
        }

        @Override
        default void onError() {
        }

        @Override
        default void onStart() {
            onStarted();
        }

        @Override
        default void onFinish() {
            onCompleted();
        }
    }

    private final Context context;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    public void play(int resId) {
        play(resId, null);
    }

    public void play(int resId, PlaybackListener listener) {
        stop();
        // MediaPlayer.create returns null when the clip cannot be opened, and start turns that
        // into an onError call.
        start(MediaPlayer.create(context, resId), listener);
    }

    public void playResource(int resId, PlaybackListener listener) {
        play(resId, listener);
    }

    public void playFile(File file, PlaybackListener listener) {
        play(file, listener);
    }

    public void play(File file, PlaybackListener listener) {
        stop();
        start(MediaPlayer.create(context, Uri.fromFile(file)), listener);
    }

    /**
     * A null player means creation failed: the listener hears onError and mediaPlayer stays null,
     * since stop already cleared it.
     */
    private void start(MediaPlayer player, final PlaybackListener listener) {
        if (player == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        mediaPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener and onFinish is never sent after onError.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release(mp);
                if (listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
        if (listener instanceof PlaybackCallback) {
            ((PlaybackCallback) listener).onPrepared();
        }
        player.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Clears the field only when it still holds this player, so releasing an older player never
     * forgets the current one.
     */
    private void release(MediaPlayer mp) {
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
        mp.release();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            // The field is cleared before stopping and releasing, so isPlaying never queries a
            // released player.
            mediaPlayer = null;
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
    }
}
