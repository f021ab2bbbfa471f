/*
 * Immutable pair of a native-language string and a float percentage. The percentage is stored as
 * given, with no clamping to the range 0 to 100.
 */
package us.brinonex.elsa.prefs.model;

/**
 * The result of the onboarding game: the native language the user gave and how close to a native
 * speaker they sounded, in percent.
 */
public class OnboardingGameResult {
    private final String nativeLanguage;
    private final float nativeSpeakerPercentage;

    public OnboardingGameResult(String nativeLanguage, float nativeSpeakerPercentage) {
        this.nativeLanguage = nativeLanguage;
        this.nativeSpeakerPercentage = nativeSpeakerPercentage;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public float getNativeSpeakerPercentage() {
        return nativeSpeakerPercentage;
    }
}
