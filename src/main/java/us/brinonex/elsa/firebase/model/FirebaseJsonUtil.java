package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.utils.StringUtils;

public class FirebaseJsonUtil {

    /**
     * Picks the entry for the language from a JSON array. Entry i of langEntries is paired with
     * objArray[i], so both parses must keep the same order.
     */
    public static Object getObjectByLang(String language,
                                         String configKey,
                                         String jsonText,
                                         Class objectType) {
        // Initial check
        if (StringUtils.isNullOrEmpty(jsonText)) {
            return null;
        }

        if (StringUtils.isNullOrEmpty(language)) {
            // A null or empty language falls back to English.
            language = "en";
        }

        // Find the language index in the lang array
        LanguageEntry[] langEntries = (LanguageEntry[]) GsonFactory.fromJson(configKey, jsonText, LanguageEntry[].class);

        // Extract object array from JSON
        Object[] objArray = (Object[]) GsonFactory.fromJson(jsonText, objectType);

        if (langEntries == null || objArray == null) {
            return null;
        }

        // Find Match for selected LANG
        for (int i = 0; i < langEntries.length; i++) {
            LanguageEntry langEntry = langEntries[i];
            if (language.equalsIgnoreCase(langEntry.getLanguage())) {
                try {
                    // An index past objArray is reported as malformed config instead of crashing.
                    return objArray[i];

                } catch (ArrayIndexOutOfBoundsException e) {
                    // Metadata not correct for the Firebase Key
                    trackMalformedError(
                            configKey,
                            jsonText,
                            e.getLocalizedMessage());
                    return null;
                }
            }
        }

        // no match for the language, so return the first entry
        return objArray.length != 0 ? objArray[0] : null;
    }

    // Tracks a malformed Firebase remote config value
    public static void trackMalformedError(String configKey, String configValue, String reason) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            if (!StringUtils.isNullOrEmpty(configKey)) {
                Map map = new HashMap<>();
                map.put("Config Key", configKey);
                map.put("Config Value", configValue);
                map.put("Reason", reason);

                analyticsTracker.recordEventWithParams(AnalyticsEvent.ERROR_FIREBASE_REMOTE_CONFIG_MALFORMED, map);
            }
        }
    }

    private static final class LanguageEntry {
        @SerializedName("lang")
        private String language;

        public String getLanguage() {
            return language;
        }
    }
}
