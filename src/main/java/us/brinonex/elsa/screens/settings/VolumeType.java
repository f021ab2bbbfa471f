package us.brinonex.elsa.screens.settings;

/**
 * Playback volume levels. Each has a string key and a volume fraction from 0.0 to 1.0.
 */
public enum VolumeType {

    MUTE_VOLUME_TYPE("mute.volume.type", 0.0f),
    QUARTER_VOLUME_TYPE("quarter.volume.type", 0.25f),
    HALF_VOLUME_TYPE("half.volume.type", 0.50f),
    THREE_BY_FOURTH_VOLUME_TYPE("three.by.fourth.volume.type", 0.75f),
    MAX_V0LUME_TYPE("max.volume.type", 1.0f);

    private final String type;
    private final float percentage;

    VolumeType(String type, float percentage) {
        this.type = type;
        this.percentage = percentage;
    }

    /**
     * Matches on the string key, ignoring case, not on the constant name. Null or unknown input
     * returns full volume, so the result is never null.
     */
    public static VolumeType from(String type) {
        for (VolumeType s : values()) {
            boolean equal = s.toString().equalsIgnoreCase(type);
            if (equal) {
                return s;
            }
        }

        return MAX_V0LUME_TYPE;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getType() {
        return type;
    }

    /**
     * toString returns the key, which is what from() compares against, so the two must stay in
     * step.
     */
    @Override
    public String toString() {
        return type;
    }
}
