// Stand-in for the YouTube Android Player API (not served by the registry), under the short name the
// level screen's player code uses for an initialization result.
package com.google.android.youtube.player;

public class a_2 {

    private final YouTubeInitializationResult result;

    public a_2(YouTubeInitializationResult result) {
        this.result = result;
    }

    public YouTubeInitializationResult getResult() {
        return result;
    }
}
