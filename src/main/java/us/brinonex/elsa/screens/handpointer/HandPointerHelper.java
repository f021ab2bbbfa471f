package us.brinonex.elsa.screens.handpointer;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HandPointerTracker;

/**
 * Records which advanced-curriculum hand pointers have been dismissed and writes each change to
 * preferences.
 */
public class HandPointerHelper {
    private final Preference preference;
    /**
     * The tracker is read once in the constructor; later changes made elsewhere to preferences are
     * not seen here.
     */
    private final HandPointerTracker handPointerTracker;

    public HandPointerHelper(Preference preference) {
        this.preference = preference;
        this.handPointerTracker = preference.getHandPointerTracker();
    }

    public void onPointerAdvancedCurriculumSpeakerTapped() {
        // It writes only on the first tap; repeat taps do nothing, so preferences are not
        // rewritten.
        if (!handPointerTracker.isPointerAdvancedCurriculumSpeakerShown()) {
            handPointerTracker.setPointerAdvancedCurriculumSpeakerShown(true);
            preference.updateHandPointerTracker(handPointerTracker);
        }
    }

    public void onPointerAdvancedCurriculumSkipTapped() {
        if (!handPointerTracker.isPointerAdvancedCurriculumSkipShown()) {
            handPointerTracker.setPointerAdvancedCurriculumSkipShown(true);
            preference.updateHandPointerTracker(handPointerTracker);
        }
    }

    public boolean isPointerAdvancedCurriculumSpeakerShown() {
        return handPointerTracker.isPointerAdvancedCurriculumSpeakerShown();
    }

    public boolean isPointerAdvancedCurriculumMicShown() {
        return handPointerTracker.isPointerAdvancedCurriculumMicShown();
    }

    public void onPointerAdvancedCurriculumMicTapped() {
        if (!handPointerTracker.isPointerAdvancedCurriculumMicShown()) {
            handPointerTracker.setPointerAdvancedCurriculumMicShown(true);
            preference.updateHandPointerTracker(handPointerTracker);
        }
    }

    public boolean isPointerAdvancedCurriculumSkipShown() {
        return handPointerTracker.isPointerAdvancedCurriculumSkipShown();
    }
}
