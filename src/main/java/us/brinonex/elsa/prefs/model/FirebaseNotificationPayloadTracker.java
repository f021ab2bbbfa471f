package us.brinonex.elsa.prefs.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a notification data map; the map is not copied, so changes made through getDataPayload are
 * visible here.
 */
public class FirebaseNotificationPayloadTracker {
    private final Map<String, String> dataPayload;

    private FirebaseNotificationPayloadTracker(Map<String, String> dataPayload) {
        this.dataPayload = dataPayload;
    }

    public static FirebaseNotificationPayloadTracker getDefault() {
        return new FirebaseNotificationPayloadTracker(new HashMap<>());
    }

    /**
     * Matches on values, not keys, so an id stored under any key counts.
     */
    public boolean containsValue(String id) {
        return dataPayload.containsValue(id);
    }

    public Map<String, String> getDataPayload() {
        return dataPayload;
    }

    /**
     * Returns an empty string for a missing key; a key present with a null value still returns
     * null.
     */
    public String getValue(String key) {
        return dataPayload.containsKey(key) ? dataPayload.get(key) : "";
    }
}
