/*
 * Holds a single enabled flag with no setter, so a new instance reports false.
 */
package us.brinonex.elsa.prefs.model;

/**
 * Stored content settings; when enabled, the app needs a stored content version or it downloads
 * the content again.
 */
public class ContentSettings {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
