package us.brinonex.elsa.screens.game.curriculum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.GameBaseActivity;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreen;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Hosts a YouTube player as a child fragment, reports analytics when playback starts, and keeps
 * the playback position across release and re-initialization.
 */
public class YoutubeVideoFragment extends Fragment implements
        YouTubePlayer.OnInitializedListener {

    private String videoId;
    private YouTubePlayerSupportFragment playerFragment;
    private String moduleId;
    private String levelId;
    private String phrase;
    private YouTubePlayer youTubePlayer;
    private boolean isVideoI18n;
    private int seekPosition;
    private int position;
    private CallBackListener callBackListener;
    private boolean openVideo;
    private boolean isV3Design;

    // Whether the next onPlaying() callback should report the video as played;
    // cleared after reporting or pausing, set again when playback stops.
    private boolean notifyPlayed = true;

    public interface CallBackListener {
        void onVideoClosed();
    }

    private void notifyVideoPlayed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof GameBaseActivity) {
            ((GameBaseActivity) activity).onVideoPlayed();
        }
    }

    public static YoutubeVideoFragment newInstance(String videoId, String moduleId, String levelId, String phrase, boolean isVideoI18n, int position, boolean openVideo, boolean isV3Design) {
        YoutubeVideoFragment oneTimePlayFragment = new YoutubeVideoFragment();
        Bundle args = new Bundle();
        args.putString("video.id", videoId);
        args.putString("module.id", moduleId);
        args.putString("level.id", levelId);
        args.putString("phrase", phrase);
        args.putInt("position", position);
        args.putBoolean("is.videoi18n", isVideoI18n);
        args.putBoolean("open.video", openVideo);
        args.putBoolean("v3.design", isV3Design);
        oneTimePlayFragment.setArguments(args);
        return oneTimePlayFragment;
    }

    /**
     * Does nothing until onResume has created playerFragment; pages other than position 0 must
     * call this themselves.
     */
    public void init() {
        if (playerFragment != null) {
            playerFragment.initialize(BuildConfig.YOUTUBE_PLAYER_API_KEY, YoutubeVideoFragment.this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // The close button only has an effect when the host activity implements CallBackListener.
        if (activity instanceof CallBackListener) {
            callBackListener = (CallBackListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // All fields stay at their defaults when there are no arguments, leaving videoId null, so
        // initialization cues nothing.
        if (bundle != null) {
            videoId = bundle.getString("video.id");
            moduleId = bundle.getString("module.id");
            levelId = bundle.getString("level.id");
            phrase = bundle.getString("phrase");
            isVideoI18n = bundle.getBoolean("is.videoi18n");
            position = bundle.getInt("position");
            openVideo = bundle.getBoolean("open.video");
            isV3Design = bundle.getBoolean("v3.design");
        }

        View baseView = inflater.inflate(isV3Design ? R.layout.youtube_video_page_v3 : R.layout.youtube_video_page, container, false);

        LinearLayout close = baseView.findViewById(R.id.ll_close_video);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBackListener != null) {
                    callBackListener.onVideoClosed();
                }
            }
        });
        return baseView;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        // Without a video id, the player is stored but no listeners are attached and the video
        // page is not opened.
        if (!StringUtils.isNullOrEmpty(videoId)) {

            // seekPosition is saved in release(), so a re-created player resumes where the
            // previous one stopped.
            if (seekPosition > 0) {
                youTubePlayer.cueVideo(videoId, seekPosition);
            } else {
                youTubePlayer.cueVideo(videoId);
            }

            youTubePlayer.setShowFullscreenButton(false);
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {
                    if (Amplitude.getInstance() != null) {
                        Identify identify = new Identify().set("abtest video_tutorial", true);
                        Amplitude.getInstance().identify(identify, true);
                    }

                    AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                    if (tracker != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Module Id", moduleId);
                        map.put("Level Id", levelId);
                        map.put("Phrase", phrase);
                        tracker.recordEventWithParams(AnalyticsEvent.VIDEO_START_BUTTON_PRESS, map);
                    }
                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });

            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // Reports at most once per start; pausing clears the flag, so resuming after a
                    // pause doesn't report again until playback has stopped.
                    if (notifyPlayed) {
                        notifyVideoPlayed();
                        notifyPlayed = false;
                    }
                }

                @Override
                public void onPaused() {
                    notifyPlayed = false;
                }

                @Override
                public void onStopped() {
                    notifyPlayed = true;
                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onSeekTo(int i) {

                }
            });

            // openVideo asks the curriculum screen to show the video page once the player is
            // ready.
            if (openVideo && getActivity() instanceof CurriculumGameScreen) {
                ((CurriculumGameScreen) getActivity()).showVideoPage();
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player fragment is created and added on every resume, because onStop releases the
        // previous player; the previous fragment's back stack entry is popped first.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
        playerFragment = new YouTubePlayerSupportFragment();
        // Only the page at position 0 initializes the player right away
        if (position == 0) {
            init();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag differs for i18n videos so onSaveInstanceState can find the player fragment
        // under the same tag.
        transaction.add(R.id.video_view, playerFragment, isVideoI18n ?
                "tag.youtube.frag.i18n" : "tag.youtube.frag");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The player is released and its fragment removed before state is saved;
        // commitAllowingStateLoss is needed because state saving is already under way.
        Fragment youTubeFragment = getChildFragmentManager().findFragmentByTag(isVideoI18n ? "tag.youtube.frag.i18n"
                : "tag.youtube.frag");
        if (youTubeFragment != null && youTubePlayer != null) {
            release();
            getChildFragmentManager().beginTransaction().remove(youTubeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        release();
    }

    /**
     * Exceptions from the player, such as when it is already released, are swallowed.
     */
    public void pauseVideo() {
        try {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
        } catch (Exception ex) {

        }
    }

    public void release() {
        try {
            if (youTubePlayer != null) {
                // The current time is kept before release so the next onInitializationSuccess can
                // cue from it.
                seekPosition = youTubePlayer.getCurrentTimeMillis();
                youTubePlayer.release();
            }
            // Nulling the player makes later pause and release calls no-ops and lets
            // onSaveInstanceState skip its removal.
            youTubePlayer = null;
        } catch (Exception ex) {

        }
    }
}
