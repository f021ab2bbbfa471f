package us.brinonex.elsa.prefs.model;

/**
 * Onboarding progress; order id, speaker percentage and finished cannot change after construction,
 * so advancing needs a new instance.
 */
public class OnBoardingUserStatus {
    private final int currentOrderId;
    private String nativeLanguage;
    private final float nativeSpeakerPercentage;
    /**
     * Boxed so null can mean no proficiency chosen yet; the constructor never sets it.
     */
    private Integer proficiency;
    private final boolean finished;
    private boolean skipped;

    public OnBoardingUserStatus(int currentOrderId, String nativeLanguage, float nativeSpeakerPercentage,
                                boolean finished, boolean skipped) {
        this.currentOrderId =  currentOrderId;
        this.nativeLanguage = nativeLanguage;
        this.nativeSpeakerPercentage = nativeSpeakerPercentage;
        this.finished = finished;
        this.skipped = skipped;
    }

    public static OnBoardingUserStatus getDefault() {
        // -1 marks both order id and percentage as not yet set, which a real step or percentage
        // cannot be.
        return new OnBoardingUserStatus(-1, "", -1, false, false);
    }

    public int getCurrentOrderId() {
        return currentOrderId;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public float getNativeSpeakerPercentage() {
        return nativeSpeakerPercentage;
    }

    public Integer getProficiency() {
        return proficiency;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSkipped() {
        return skipped;
    }

    /**
     * Skipping is one-way; no method clears it.
     */
    public void onSkip() {
        skipped = true;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public void setProficiency(Integer proficiency) {
        this.proficiency = proficiency;
    }
}
