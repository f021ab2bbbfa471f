package us.brinonex.elsa.api.content.server;

import android.app.Activity;

import java.util.Map;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

public class MapUtility {

    /**
     * Returns the key of a description entry in one of the user's languages, or an empty string
     * when there is none or the map is null. English keys are skipped, so an English-only map
     * gives an empty string.
     */
    public static String getDescriptionLanguage(Map<String, String> descriptionMap, Activity activity) {
        UserProfile userProfile = null;
        if (GlobalContext.get(GlobalContext.PREFS) != null) {
            userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
        }

        // Stays empty when there is no profile or native language, so that check then matches only
        // an empty key.
        String nativeLanguageCode = "";
        if (userProfile != null && !StringUtils.isNullOrEmpty(userProfile.getNativeLanguage())) {
            nativeLanguageCode = Language.getCodeByName(userProfile.getNativeLanguage());
        }

        String descriptionLanguageKey = "";
        if (descriptionMap == null) {
            return "";
        }

        // First non-English key matching the native, selected display or device language
        for (Map.Entry<String, String> entry : descriptionMap.entrySet()) {
            String language = entry.getKey();
            // The key is dereferenced, so a null key in the map throws here.
            if (language.equalsIgnoreCase(Language.ENGLISH.getLanguageCode())) {
                continue;
            }

            // Map iteration order decides which key wins when several of them match.
            if (language.equalsIgnoreCase(nativeLanguageCode)
                    || language.equalsIgnoreCase(LocaleHelper.getSelectedDisplayLanguageCode(activity))
                    || language.equalsIgnoreCase(LocaleHelper.getDeviceLanguage())) {
                descriptionLanguageKey = language;
                break;
            }
        }

        // Both branches return the same value.
        if (StringUtils.isNullOrEmpty(descriptionLanguageKey)) {
            return descriptionLanguageKey;
        } else {
            return descriptionLanguageKey;
        }
    }

    /**
     * Falls back to the default language's value when the requested one is missing.
     */
    public static String loadValueFromLang(String lang, Map<String, String> map,
                                           String defaultValue) {
        return loadValueFromLang(lang, map, defaultValue, true);
    }

        /*
         * Check if the value exists for the given lang
         */
    public static String loadValueFromLang(String lang, Map<String, String> map,
                                           String defaultValue, boolean isDefaultMust) {
        // Returns the value for lang, or for the default language when lang is null or empty. A
        // present but empty value for lang gives an empty string rather than the default
        // language's value.
        if (map == null) {
            return defaultValue;
        }

        String defaultLang = Language.getDefaultLanguage().getLanguageCode();
        if (StringUtils.isNullOrEmpty(lang)) {
            lang = defaultLang;
        }

        String value = "";
        if (!map.isEmpty()) {
            if (map.containsKey(lang)) {
                value = map.get(lang);
                if (StringUtils.isNullOrEmpty(value)) {
                    value = "";
                } else {
                    return value;
                }
            } else if (map.containsKey(defaultLang)) {
                // This may be null if the map holds a null for the default language.
                value = map.get(defaultLang);
            }
        }

        // When isDefaultMust is false, only a non-empty value for lang itself is returned; a
        // fallback value is replaced by an empty string.
        return isDefaultMust ? value : "";
    }

}
