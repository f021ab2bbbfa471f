package us.brinonex.elsa.score.model;

import us.brinonex.elsa.prefs.Preference;

import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.user.UserProfile;

/**
 * Holds the global native-speaker percentage; the stored value may fall outside 0 to 100 and is
 * clamped only when read.
 */
public class PersistedNativeScorePercentage {
    private float globalNativeSpeakerPercentage;
    private long totalLength;
    private boolean bootstrap;

    public PersistedNativeScorePercentage(float globalNativeSpeakerPercentage, long totalLength, boolean bootstrap) {
        this.globalNativeSpeakerPercentage = globalNativeSpeakerPercentage;
        this.totalLength = totalLength;
        this.bootstrap = bootstrap;
    }

    /**
     * Builds the starting value from saved settings; a null appSettings gives 100 and bootstrap
     * false.
     */
    public static PersistedNativeScorePercentage getDefaultConstructor(Preference appSettings) {
        float globalNativeSpeakerPercentage = 100.00f;
        boolean bootstrap = false;

        if (appSettings != null) {
            UserProfile userProfile = appSettings.getUserProfile();
            bootstrap = (userProfile != null) && userProfile.isBootstrap();

            UserState userState = appSettings.getUserState();
            // The Float.valueOf check is never null, so only the greater-than-zero test filters;
            // zero or negative averages keep the default of 100.
            if ((userState != null) && (Float.valueOf(userState.getAverageNativeScore()) != null) && (userState.getAverageNativeScore() > 0)) {

                float nativeScore = userState.getAverageNativeScore();
                // Convert to percentage if needed.
                if (nativeScore <= 1.0f && nativeScore > 0) {
                    nativeScore *= 100;
                }

                globalNativeSpeakerPercentage = nativeScore;
            }
        }

        // Without a known average native score the percentage defaults to the max (i.e a 100.00 score)
        return new PersistedNativeScorePercentage(globalNativeSpeakerPercentage, 0, bootstrap);
    }

    /**
     * Reset state with a full 100 percentage and bootstrap set to true.
     */
    public static PersistedNativeScorePercentage resetProgress() {
        return new PersistedNativeScorePercentage(100.0f, 0, true);
    }

    public float getGlobalNativeSpeakerPercentage() {
        // Clamps to 0 to 100, so a stored 120 reads as 100 and a stored -5 reads as 0.
        if (globalNativeSpeakerPercentage > 100f) {
            return 100f;
        } else if (globalNativeSpeakerPercentage < 0f) {
            return 0f;
        } else {
            return globalNativeSpeakerPercentage;
        }
    }

    public boolean isBootstrap() {
        return bootstrap;
    }

    /**
     * Stores the value unclamped; the clamping happens in the getter.
     */
    public void update(float globalNativeSpeakerPercentage, boolean bootstrap) {
        this.globalNativeSpeakerPercentage = globalNativeSpeakerPercentage;
        this.bootstrap = bootstrap;
    }
}
