package us.brinonex.elsa.screens.game;

/**
 * toString returns the display label, "Regular" or "Advanced", not the constant name.
 */
public enum FeedbackMode {

    REGULAR("Regular"),
    ADVANCED("Advanced");

    private final String mode;

    FeedbackMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return mode;
    }
}
