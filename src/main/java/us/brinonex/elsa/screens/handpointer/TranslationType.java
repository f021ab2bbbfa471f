package us.brinonex.elsa.screens.handpointer;

/**
 * Maps each axis to the property name ObjectAnimator animates by reflection.
 */
public enum TranslationType {

    /**
     * These strings must match View property names, or the animator cannot find the setter.
     */
    TRANSLATION_X("translationX"),

    TRANSLATION_Y("translationY");

    private final String translationType;

    TranslationType(String translationType) {

        this.translationType = translationType;
    }

    public String getTranslationType() {
        return translationType;
    }
}
