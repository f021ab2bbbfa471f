package us.brinonex.elsa.sound;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Playback rates offered to users, each with the name used when stored or parsed and the rate
 * multiplier passed to the player.
 */
public enum PlaybackSpeed {
    /**
     * Values are rate multipliers: 1 plays at recorded speed, 0.5f at half speed.
     */
    NORMAL("normal", 1), SLOW("slow", 0.5f);

    private final float value;
    private final String speed;

    PlaybackSpeed(String speed, float value) {
        this.value = value;
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    public float getValue() {
        return value;
    }

    /**
     * Returns the lowercase name so that from() can parse it back.
     */
    @Override
    public String toString() {
        return speed;
    }

    /**
     * Case-insensitive lookup by name, so "SLOW" and "slow" both give SLOW. Null, empty or unknown
     * input returns null, so callers must handle a missing speed.
     */
    public static PlaybackSpeed from(String speed) {
        if (StringUtils.isNullOrEmpty(speed)) {
            return null;
        }

        for (PlaybackSpeed p : PlaybackSpeed.values()) {
            if (p.getSpeed().equalsIgnoreCase(speed)) {
                return p;
            }
        }

        return null;
    }
}
