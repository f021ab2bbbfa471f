package us.brinonex.elsa.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.user.Language;

public class LocaleHelper {

    /**
     * SharedPreferences key under which the chosen language code is stored.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    private static String readSelectedLanguage(Context context, String defaultLang) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, defaultLang);
    }

    private static void saveSelectedLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateContextApi24(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the JVM-wide default locale, which also sets the fallback for getLanguage and
        // onAttach.
        Locale.setDefault(locale);
        // Mutates the resources' live Configuration before deriving the new context from it.
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);

        // From API 24 on, the locale reaches only the returned context, so callers must use it
        // rather than the original.
        context = context.createConfigurationContext(config);
        return context;
    }

    @SuppressWarnings("deprecation")
    private static Context updateContextLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // Before API 24, the context's existing resources are updated in place and the same
        // context is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    public static String getDeviceLanguage() {
        Configuration config = Resources.getSystem().getConfiguration();
        String deviceLang = "";
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(config);
        // Only the first device locale is used. If there is none, the result is an empty string.
        Locale locale = localeListCompat.get(0);
        if (locale != null) {
            deviceLang = localeListCompat.get(0).getLanguage();
        }
        return StringUtils.isNullOrEmpty(deviceLang) ? "" : deviceLang;
    }

    /**
     * Falls back to the current default locale, whereas getSelectedDisplayLanguageCode falls back
     * to English.
     */
    public static String getLanguage(Context context) {
        return readSelectedLanguage(context, Locale.getDefault().getLanguage());
    }

    public static String getSelectedDisplayLanguage(Context context) {
        String displayLanguage = getLanguage(context);

        // Any stored code outside the listed languages is shown as English.
        if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.VIETNAMESE.getLanguageCode())) {
            return Language.VIETNAMESE.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.JAPANESE.getLanguageCode())) {
            return Language.JAPANESE.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.HINDI.getLanguageCode())) {
            return Language.HINDI.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.THAI.getLanguageCode())) {
            return Language.THAI.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.INDONESIAN.getLanguageCode())) {
            return Language.INDONESIAN.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.PORTUGUESE_BRAZIL.getLanguageCode())) {
            return Language.PORTUGUESE_BRAZIL.getLanguage();
        } else if (!StringUtils.isNullOrEmpty(displayLanguage) && displayLanguage.equals(Language.SPANISH.getLanguageCode())) {
            return Language.SPANISH.getLanguage();
        } else {
            return Language.ENGLISH.getLanguage();
        }
    }

    public static String getSelectedDisplayLanguageCode(Context context) {
        return readSelectedLanguage(context, Language.ENGLISH.getLanguageCode());
    }

    /**
     * The locale of the selected display language, or the device's when there is no app context.
     */
    public static Locale getAppLocale() {
        Context context = GlobalContext.getContext();
        return context != null ? new Locale(getSelectedDisplayLanguageCode(context)) : Locale.getDefault();
    }

    /**
     * The order must match getSupportedDisplayLanguages so that an index maps a code to its name.
     */
    public static List<String> getSupportedDisplayLanguageCodes() {
        List<String> list = new ArrayList<>();
        list.add(Language.VIETNAMESE.getLanguageCode());
        list.add(Language.JAPANESE.getLanguageCode());
        list.add(Language.HINDI.getLanguageCode());
        list.add(Language.THAI.getLanguageCode());
        list.add(Language.INDONESIAN.getLanguageCode());
        list.add(Language.PORTUGUESE_BRAZIL.getLanguageCode());
        list.add(Language.SPANISH.getLanguageCode());
        list.add(Language.ENGLISH.getLanguageCode());
        return list;
    }

    public static List<String> getSupportedDisplayLanguages() {
        List<String> list = new ArrayList<>();
        list.add(Language.VIETNAMESE.getLanguage());
        list.add(Language.JAPANESE.getLanguage());
        list.add(Language.HINDI.getLanguage());
        list.add(Language.THAI.getLanguage());
        list.add(Language.INDONESIAN.getLanguage());
        list.add(Language.PORTUGUESE_BRAZIL.getLanguage());
        list.add(Language.SPANISH.getLanguage());
        list.add(Language.ENGLISH.getLanguage());
        return list;
    }

    /**
     * English is left out of this list.
     */
    public static List<Language> getSupportedTranslateLanguages() {
        List<Language> list = new ArrayList<>();
        list.add(Language.HINDI);
        list.add(Language.INDONESIAN);
        list.add(Language.JAPANESE);
        list.add(Language.THAI);
        list.add(Language.VIETNAMESE);
        list.add(Language.PORTUGUESE_BRAZIL);
        list.add(Language.SPANISH);
        return list;
    }

    public static Context onAttach(Context context) {
        String lang = readSelectedLanguage(context, Locale.getDefault().getLanguage());
        return setLocale(context, lang);
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = readSelectedLanguage(context, defaultLanguage);
        return setLocale(context, lang);
    }

    /**
     * Persists the language before applying it, so the next onAttach reads this value.
     */
    public static Context setLocale(Context context, String language) {
        saveSelectedLanguage(context, language);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateContextApi24(context, language);
        } else {
            return updateContextLegacy(context, language);
        }
    }
}
