package us.brinonex.elsa.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Plays bundled resources, local files and URLs through one player at a time, mostly ExoPlayer. It
 * falls back to MediaPlayer for certain recordings on OS versions flagged through remote config.
 */
public class SoundPlayer {

    /**
     * Read once at construction, so later remote config changes do not affect an existing
     * instance.
     */
    private final boolean buzzyOsAffected;
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private SimpleExoPlayer exoPlayer;
    private final Preference prefs;

    private Handler handler;
    private Runnable progressRunnable;

    private boolean playing = false;
    /**
     * Posted with a delay to cut segment playback off at its end time.
     */
    private final Runnable stopRunnable = new Runnable() {
        public void run() {
            onStop();
        }
    };

    public SoundPlayer(Activity activity) {
        this.activity = activity;
        prefs = GlobalContext.get(GlobalContext.PREFS);
        handler = new Handler();
        // A player is created here, but each play call first runs onStop, which releases it and
        // then creates a fresh one.
        exoPlayer = createExoPlayer();
        buzzyOsAffected = isBuzzySoundAffectedOs();
    }

    /**
     * Position in milliseconds, narrowed to int. ExoPlayer takes priority when both players exist.
     */
    public int getCurrentDuration() {
        if (exoPlayer != null) {
            return (int) exoPlayer.getCurrentPosition();
        } else if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * ExoPlayer reports C.TIME_UNSET until the duration is known, and the int cast of that value
     * is not a real length.
     */
    public int getTotalDuration() {
        if (exoPlayer != null) {
            return (int) exoPlayer.getDuration();
        } else if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Releases both players and nulls them, so every play path can call this first and always
     * start from a clean state. It is safe to call when nothing is playing.
     */
    public void onStop() {
        handler.removeCallbacks(stopRunnable);
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        markNotPlaying();
    }

    public void playRepeatingSound(int resourceId, SoundType soundType, SoundPlayerCallback cb) {
        playSound(resourceId, soundType, true, cb);
    }

    public void playSound(int resourceId, SoundType soundType) {
        playSound(resourceId, soundType, false, null);
    }

    private void markNotPlaying() {
        playing = false;
    }

    public void playSound(int resourceId, SoundType soundType, SoundPlayerCallback cb) {
        playSound(resourceId, soundType, false, cb);
    }

    /**
     * Calls onUpdate every 100 ms while playing. Each tick reschedules itself and stops on its own
     * once a callback is missing, both players are gone or playback has ended.
     */
    private void startProgressUpdates(final SoundPlayerCallback callback) {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }

                if (exoPlayer == null && mediaPlayer == null) {
                    return;
                }

                if (!isPlaying()) {
                    return;
                }

                callback.onUpdate();
                handler.postDelayed(progressRunnable, 100);
            }
        };

        handler.postDelayed(progressRunnable, 0);
    }

    /**
     * Any sound already playing is stopped first. A resourceId of -1 means no sound: the callback
     * is told it finished without anything being played.
     */
    public void playSound(int resourceId, SoundType soundType, final boolean repeat, final SoundPlayerCallback cb) {
        onStop();

        if (soundType == SoundType.SYSTEM_SOUND) {
            // onStop has already released the previous sound at this point, so a muted system
            // sound still silences whatever was playing.
            if (prefs.getPhoneDefinedVolumeType().equals(VolumeType.MUTE_VOLUME_TYPE)) {
                // System sounds are skipped while the phone volume type is muted
                if (cb != null) {
                    cb.onFinished();
                }
                return;
            }
        }

        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (resourceId != -1) {
            exoPlayer = createExoPlayer();

            if (soundType == SoundType.SYSTEM_SOUND) {
                // System sounds follow the phone's defined volume level
                float volume = prefs.getPhoneDefinedVolumeType().getPercentage();
                exoPlayer.setVolume(volume);
            }

            RawResourceDataSource source = new RawResourceDataSource(activity);
            // Opening the resource here only checks that it exists. On failure the callback
            // finishes before any player listener is attached.
            try {
                source.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId)));
            } catch (Exception e) {
                finishWithCallback(cb);
                return;
            }

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, activity.getString(R.string.app_name)));

            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(source.getUri());

            exoPlayer.prepare(videoSource);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onSeekProcessed() {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    finishWithCallback(cb);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == Player.STATE_READY) {
                        if (cb != null) {
                            cb.onStart();
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        // With repeat on, reaching the end clears repeat mode before finishing.
                        if (repeat) {
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                        }
                        finishWithCallback(cb);
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    // The first loop boundary switches repeat off, so a "repeating" sound plays
                    // twice and then ends.
                    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && repeat) {
                        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }
            });

            // Repeat is switched on after the listener is attached, so the listener sees the
            // period transition.
            if (repeat) {
                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            }

            exoPlayer.setPlayWhenReady(true);
        } else {
            finishWithCallback(cb);
        }
    }

    /**
     * max raises the system media volume to full before playback, and this change persists after
     * playback ends. A missing file finishes the callback immediately.
     */
    private void playFileWithExoPlayer(final boolean max, File file, PlaybackSpeed speed, final SoundPlayerCallback cb) {
        if (!file.exists()) {
            finishWithCallback(cb);
            return;
        }

        String filePath = file.getAbsolutePath();

        // Recorded speech paths go to MediaPlayer on flagged OS versions. That route ignores the
        // speed setting, so those files always play at normal rate.
        if ((filePath.contains(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH) || filePath.contains(pairSpeechPath) ||
                filePath.contains(AppDirectoryPath.USER_PRACTICE_ORIGINAL_SPEECH_PATH) || filePath.contains("recordings/exercise"))
                && buzzyOsAffected) {
            playFileWithMediaPlayer(max, file, cb);
            return;
        }

        //Stop playing any sound
        onStop();

        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (max && am != null) {
            am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        exoPlayer = createExoPlayer();

        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new FileDataSourceFactory());
        MediaSource audioSource = factory.createMediaSource(Uri.fromFile(file));

        // A null speed would throw here, because getValue is called on anything other than NORMAL.
        if (speed != PlaybackSpeed.NORMAL) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed.getValue());
            exoPlayer.setPlaybackParameters(playbackParameters);
        }

        exoPlayer.prepare(audioSource);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                finishWithCallback(cb);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // STATE_READY can fire again after buffering, which would call onStart again and
                // start a second update loop.
                if (playbackState == Player.STATE_READY) {
                    if (cb != null) {
                        cb.onStart();
                        startProgressUpdates(cb);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    finishWithCallback(cb);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Remote config holds a JSON array of API level strings, for example ["22"], which flags
     * SDK_INT 22. An empty or missing value defaults to that list, and malformed JSON means no OS
     * is flagged.
     */
    private boolean isBuzzySoundAffectedOs() {
        FirebaseRemoteConfig firebaseConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String buzzySoundAffectedOs = firebaseConfig != null ? firebaseConfig.getString("android_buzzy_sound_affected_os") : "";
        if (StringUtils.isNullOrEmpty(buzzySoundAffectedOs)) {
            buzzySoundAffectedOs = "[\"22\"]";
        }

        boolean affectedOs = false;
        if (!StringUtils.isNullOrEmpty(buzzySoundAffectedOs)) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            Type stringArrayType = new TypeToken<List<String>>() {}.getType();

            try {
                List<String> buzzyAffectedOs = GsonFactory.fromJson(buzzySoundAffectedOs, stringArrayType);
                if (!ListUtils.isNullOrEmpty(buzzyAffectedOs) && buzzyAffectedOs.contains(String.valueOf(currentApiVersion))) {
                    affectedOs = true;
                }
            } catch (JsonSyntaxException e) {
                // Do nothing
            }
        }

        return affectedOs;
    }

    public void playSound(File file, final SoundPlayerCallback cb) {
        playFileWithExoPlayer(false, file, PlaybackSpeed.NORMAL, cb);
    }

    private void playFileWithMediaPlayer(boolean max, final File file, final SoundPlayerCallback cb) {
        onStop();
        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Unlike the ExoPlayer path, the AudioManager is not null-checked before use.
        if (max) {
            am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        // MediaPlayer.create returns an already prepared player or null. A null result is reported
        // to the callback as a normal finish.
        mediaPlayer = MediaPlayer.create(activity, Uri.fromFile(file));
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.start();
            if (cb != null) {
                cb.onStart();
                startProgressUpdates(cb);
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onMediaCompleted(cb, mp);
                }
            });
        } else {
            onMediaCompleted(cb, mediaPlayer);
        }
    }

    public void playSound(File file, PlaybackSpeed speed, final SoundPlayerCallback cb) {
        playFileWithExoPlayer(false, file, speed, cb);
    }

    /**
     * An empty URL returns without calling the callback and without stopping the current sound.
     */
    public void playSound(String urlAddress, final SoundPlayerCallback cb) {
        if (StringUtils.isNullOrEmpty(urlAddress)) {
            return;
        }

        onStop();
        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        exoPlayer = createExoPlayer();
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(activity, Util.getUserAgent(activity, activity.getString(R.string.app_name)));

        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(urlAddress));

        exoPlayer.prepare(videoSource);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                finishWithCallback(cb);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    if (cb != null) {
                        cb.onStart();
                        startProgressUpdates(cb);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    finishWithCallback(cb);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });

        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Shared end path: releases the players before notifying, so the callback may start new audio
     * right away.
     */
    private void finishWithCallback(SoundPlayerCallback cb) {
        onStop();
        if (cb != null) {
            cb.onFinished();
        }
    }

    //--------------- Play sound between startTime and endTime -------------------
    private static final String pairSpeechPath = AppDirectoryPath.SPEECH_CONVERSATION_DIRECTORY + "/pair";

    /**
     * Plays the file from startTime for (endTime - startTime) ms, with both values in
     * milliseconds. The callback is never notified, and errors only stop playback.
     */
    public void playSound(final int startTime, final int endTime, File file) {
        String filePath = file.getAbsolutePath();
        if ((filePath.contains(AppDirectoryPath.USER_PRACTICE_ORIGINAL_SPEECH_PATH) || filePath.contains(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH) ||
                filePath.contains(pairSpeechPath) || filePath.contains("recordings/exercise"))
                && buzzyOsAffected) {
            playFileSegmentWithMediaPlayer(startTime, endTime, file);
            return;
        }

        onStop();
        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        exoPlayer = createExoPlayer();
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new FileDataSourceFactory());
        MediaSource audioSource = factory.createMediaSource(Uri.fromFile(file));
        exoPlayer.prepare(audioSource);
        exoPlayer.seekTo(startTime);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                onStop();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    // Readiness can recur, for example after a rebuffer, so any pending stop
                    // timer is replaced rather than added to.
                    handler.removeCallbacks(stopRunnable);
                    handler.postDelayed(stopRunnable, endTime - startTime);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });
    }

    /**
     * The mp argument is unused. Teardown goes through onStop on the field instead.
     */
    private void onMediaCompleted(SoundPlayerCallback cb, MediaPlayer mp) {
        onStop();
        if (cb != null) {
            cb.onFinished();
        }
    }

    /**
     * Playback starts only once the seek completes, so audio begins at startTime rather than at 0.
     * If create returns null, playing stays true and nothing plays.
     */
    private void playFileSegmentWithMediaPlayer(final int startTime, final int endTime, File file) {
        onStop();
        playing = true;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = MediaPlayer.create(activity, Uri.fromFile(file));

        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    handler.postDelayed(stopRunnable, endTime - startTime);
                }
            });

            mediaPlayer.seekTo(startTime);
        }
    }

    /**
     * Every call builds a new player, which the caller must release through onStop.
     */
    private SimpleExoPlayer createExoPlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        return new SimpleExoPlayer.Builder(activity, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    }

    public enum SoundType {
        ELSA_SOUND,
        SYSTEM_SOUND
    }

    public interface SoundPlayerCallback {
        void onStart();

        void onFinished();

        void onUpdate();
    }
}
