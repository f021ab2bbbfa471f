/*
 * Names the three duration strings and tests a raw string against the slow one.
 */
package us.brinonex.elsa.api.speech.server.model.receiver;

/**
 * How long a word should be said, as the duration of a stress marker names it.
 */
public enum DurationType {
    SLOW("slow"),
    NORMAL("normal"),
    FAST("fast");

    private final String duration;

    DurationType(String duration) {
        this.duration = duration;
    }

    /**
     * Matching ignores case, so "SLOW" passes; a null argument returns false rather than throwing.
     */
    public static boolean isSlow(String duration) {
        return SLOW.duration.equalsIgnoreCase(duration);
    }
}
