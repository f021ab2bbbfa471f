package us.brinonex.elsa.score.model;

import java.util.HashMap;

import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserProfile;

/**
 * Immutable snapshot of the user's scores, built from stored preferences.
 */
public class GlobalScoreModel {

    private final float globalNativeSpeakerPercentage;
    private final boolean bootstrap;
    private final float ons;
    private final float wss;
    private final float sis;
    private final float fls;
    private final float lis;
    private final float eps;
    private final float ielts;
    private final HashMap<String, SkillScore> skillScores;

    public GlobalScoreModel(float globalNativeSpeakerPercentage, boolean bootstrap, float ons, float wss, float sis,
                            float fls, float lis, float eps,
                            HashMap<String, SkillScore> skillScores) {
        this(globalNativeSpeakerPercentage, bootstrap, ons, wss, sis, fls, lis, eps, 0, skillScores);
    }

    public GlobalScoreModel(float globalNativeSpeakerPercentage, boolean bootstrap, float ons, float wss, float sis,
                            float fls, float lis, float eps, float ielts,
                            HashMap<String, SkillScore> skillScores) {
        this.globalNativeSpeakerPercentage = globalNativeSpeakerPercentage;
        this.bootstrap = bootstrap;
        this.ons = ons;
        this.wss = wss;
        this.sis = sis;
        this.fls = fls;
        this.lis = lis;
        this.eps = eps;
        this.ielts = ielts;
        this.skillScores = skillScores;
    }

    /**
     * Never returns null skill scores. A missing preference, or no positive average, falls back to
     * 100 percent with all sub-scores at 0.
     */
    public static GlobalScoreModel getDefaultConstructor(Preference preference) {
        float nativePercentage;
        HashMap<String, SkillScore> skills = null;
        boolean bootstrap = false;
        float ons = 0;
        float wss = 0;
        float sis = 0;
        float fls = 0;
        float lis = 0;
        float eps = 0;

        if (preference != null) {
            UserProfile userProfile = preference.getUserProfile();
            if (userProfile != null) {
                bootstrap = userProfile.isBootstrap();
            }

            UserState userState = preference.getUserState();
            // Sub-scores and skills are read only when the average is positive. Otherwise they
            // stay at their zero defaults even if the state holds values.
            if (userState != null && userState.getAverageNativeScore() > 0) {
                nativePercentage = userState.getAverageNativeScore();
                ons = userState.getOns();
                wss = userState.getWss();
                sis = userState.getSis();
                fls = userState.getFls();
                lis = userState.getLis();
                eps = userState.getEps();
                skills = userState.getSkillScores();
            } else {
                nativePercentage = 100;
            }

            // If the average is <= 1 & > 0 (i.e. out of the range 100), then multiply by 100
            if (nativePercentage <= 1 && nativePercentage > 0) {
                // Maps a fraction onto the 0 to 100 range, e.g. 0.85 becomes 85. A stored 1.0
                // therefore also reads as 100.
                nativePercentage = 100 * nativePercentage;
            }
        } else {
            nativePercentage = 100;
        }

        if (skills == null) {
            skills = new HashMap<>();
        }
        return new GlobalScoreModel(nativePercentage, bootstrap, ons, wss, sis, fls, lis, eps, skills);
    }

    // Set default constructor values manually:
    public static GlobalScoreModel resetProgress() {
        // Same values as the no-preference fallback, but with bootstrap set to true.
        return new GlobalScoreModel(100, true, 0, 0, 0, 0, 0, 0, new HashMap<>());
    }

    public float getEps() {
        return eps;
    }

    /** The IELTS estimate of the last scored lesson. */
    public float getIELTS() {
        return ielts;
    }

    public float getFls() {
        return fls;
    }

    public float getGlobalNativeSpeakerPercentage() {
        // Clamped on read to 0 to 100; the stored field keeps the raw value.
        if (globalNativeSpeakerPercentage > 100) {
            return 100;
        } else if (globalNativeSpeakerPercentage < 0) {
            return 0;
        }
        return globalNativeSpeakerPercentage;
    }

    public float getLis() {
        return lis;
    }

    public float getOns() {
        return ons;
    }

    public float getSis() {
        return sis;
    }

    /**
     * Returns the map the model holds, so changes by a caller show in this model.
     */
    public HashMap<String, SkillScore> getSkillScores() {
        return skillScores;
    }

    public float getWss() {
        return wss;
    }

    public boolean isBootstrap() {
        return bootstrap;
    }
}
