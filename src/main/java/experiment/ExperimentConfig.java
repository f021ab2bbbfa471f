/*
 * Immutable pair of an experiment key and its on state, both set once by the constructor.
 */
package experiment;

/**
 * One experiment: its remote config key and whether it is on for this user.
 */
public class ExperimentConfig {
    /**
     * Nothing is checked, so a null key is stored as given.
     */
    private final String key;
    private final boolean enabled;

    public ExperimentConfig(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
