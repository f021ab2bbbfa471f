package us.brinonex.elsa.gson;

import org.json.JSONException;
import org.json.JSONObject;

import us.brinonex.elsa.user.Language;

public class JsonStringFromLang {
    /**
     * Returns the json string for the lang.<br/>
     * If expected lang data is not found.
     * We fallback to the default data and
     * set the expected lang for further use.
     *
     * @param lang             Expected lang data.
     * @param multiLangJsonStr Multi language json.
     * @return lang that returned with its json string.
     */
    public static LangDataHolder getData(String lang, String multiLangJsonStr) {
        // Unparseable or null input leaves json null, so the method returns null instead of
        // throwing.
        JSONObject json = null;
        try {
            json = new JSONObject(multiLangJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }
        String resLang = lang;
        // Falls back to the default language code when lang is absent, and the holder reports that
        // code rather than the requested one.
        if (!json.has(lang)) {
            resLang = Language.getDefaultLanguage().getLanguageCode();
        }

        // Stays empty when neither lang nor the default is present, or when the value cannot be
        // read as a string.
        String langData = "";
        if (json.has(resLang)) {
            try {
                langData = json.getString(resLang);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new LangDataHolder(resLang, langData);
    }

    public static final class LangDataHolder {
        private final String lang;
        private final String data;

        public LangDataHolder(String lang, String data) {
            this.lang = lang;
            this.data = data;
        }

        public String getData() {
            return data;
        }

        public String getLang() {
            return lang;
        }
    }
}
