// Stand-in for the YouTube Android Player API (not served by the registry): the player fragment.
// There is no YouTube service on this machine, so initialize reports SERVICE_MISSING to the listener.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The key is ignored and initialization always fails with SERVICE_MISSING, whereas the
        // real fragment connects to the YouTube app's player service.
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
