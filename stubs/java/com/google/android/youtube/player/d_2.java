// Stand-in for the YouTube Android Player API (not served by the registry), under the short name the
// level screen uses for the player fragment: g(key, listener) initializes it. There is no YouTube
// service on this machine, so it reports SERVICE_MISSING.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class d_2 extends Fragment implements b_2.g_2 {

    public void g(String developerKey, b_2.c_2 listener) {
        listener.e(this, new a_2(YouTubeInitializationResult.SERVICE_MISSING));
    }
}
