/*
 * Holds twelve independent flags, one for each hand-pointer hint; all of them start false on a new
 * instance. Callers read a flag before showing its hint and set it afterwards, and the object is
 * then stored as a whole. The flags do not depend on each other, so setting one never changes
 * another.
 */
package us.brinonex.elsa.prefs.model;

/**
 * Which hand-pointer hints the user has already seen; each is shown once.
 */
public class HandPointerTracker {
    /**
     * Plain mutable booleans with no other state, so every getter and setter pair maps to exactly
     * one field.
     */
    private boolean pointerLevelScreenShown;
    private boolean pointerPracticeScreenShown;
    private boolean pointerSwitchModeShown;
    private boolean pointerAdvancedCurriculumMicShown;
    private boolean pointerAdvancedCurriculumSkipShown;
    private boolean pointerAdvancedCurriculumSpeakerShown;
    private boolean pointerGameScreenEarShown;
    private boolean pointerGameScreenHintShown;
    private boolean pointerGameScreenMic1Shown;
    private boolean pointerGameScreenMic2Shown;
    private boolean pointerGameScreenSkipShown;
    private boolean pointerGameScreenSpeakOriginShown;

    /**
     * Returns a new all-false instance on each call, so a caller that changes the result never
     * affects another caller's copy.
     */
    public static HandPointerTracker getDefault() {
        return new HandPointerTracker();
    }

    public boolean isPointerLevelScreenShown() {
        return pointerLevelScreenShown;
    }

    /**
     * Every setter also accepts false, so a hint can be marked unseen again and shown once more.
     */
    public void setPointerLevelScreenShown(boolean shown) {
        this.pointerLevelScreenShown = shown;
    }

    public boolean isPointerPracticeScreenShown() {
        return pointerPracticeScreenShown;
    }

    public void setPointerPracticeScreenShown(boolean shown) {
        this.pointerPracticeScreenShown = shown;
    }

    public boolean isPointerSwitchModeShown() {
        return pointerSwitchModeShown;
    }

    public void setPointerSwitchModeShown(boolean shown) {
        this.pointerSwitchModeShown = shown;
    }

    public boolean isPointerAdvancedCurriculumMicShown() {
        return pointerAdvancedCurriculumMicShown;
    }

    public void setPointerAdvancedCurriculumMicShown(boolean shown) {
        this.pointerAdvancedCurriculumMicShown = shown;
    }

    public boolean isPointerAdvancedCurriculumSkipShown() {
        return pointerAdvancedCurriculumSkipShown;
    }

    public void setPointerAdvancedCurriculumSkipShown(boolean shown) {
        this.pointerAdvancedCurriculumSkipShown = shown;
    }

    public boolean isPointerAdvancedCurriculumSpeakerShown() {
        return pointerAdvancedCurriculumSpeakerShown;
    }

    public void setPointerAdvancedCurriculumSpeakerShown(boolean shown) {
        this.pointerAdvancedCurriculumSpeakerShown = shown;
    }

    public boolean isPointerGameScreenEarShown() {
        return pointerGameScreenEarShown;
    }

    public void setPointerGameScreenEarShown(boolean shown) {
        this.pointerGameScreenEarShown = shown;
    }

    public boolean isPointerGameScreenHintShown() {
        return pointerGameScreenHintShown;
    }

    public void setPointerGameScreenHintShown(boolean shown) {
        this.pointerGameScreenHintShown = shown;
    }

    public boolean isPointerGameScreenMic1Shown() {
        return pointerGameScreenMic1Shown;
    }

    public void setPointerGameScreenMic1Shown(boolean shown) {
        this.pointerGameScreenMic1Shown = shown;
    }

    public boolean isPointerGameScreenMic2Shown() {
        return pointerGameScreenMic2Shown;
    }

    public void setPointerGameScreenMic2Shown(boolean shown) {
        this.pointerGameScreenMic2Shown = shown;
    }

    public boolean isPointerGameScreenSkipShown() {
        return pointerGameScreenSkipShown;
    }

    public void setPointerGameScreenSkipShown(boolean shown) {
        this.pointerGameScreenSkipShown = shown;
    }

    public boolean isPointerGameScreenSpeakOriginShown() {
        return pointerGameScreenSpeakOriginShown;
    }

    public void setPointerGameScreenSpeakOriginShown(boolean shown) {
        this.pointerGameScreenSpeakOriginShown = shown;
    }
}
