// Stand-in for the YouTube Android Player API (not served by the registry): initialization results.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, NETWORK_ERROR, INTERNAL_ERROR
}
