package us.brinonex.elsa.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Video;
import us.brinonex.elsa.api.content.server.model.VideoType;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Each entry pairs a display name with a language code and two flag drawables, an older one and a
 * v4 one; several Indian languages reuse the India and Hindi flags, and ENGLISH uses the same flag
 * for both.
 */
public enum Language {
    ARABIC("Arabic", "ar", R.drawable.flag_arabic, R.drawable.flag_v4_arabic),
    BENGALI("Bengali", "bn", R.drawable.flag_bengali, R.drawable.flag_v4_bengali),
    CHINESE("Chinese", "zh", R.drawable.flag_chinese,R.drawable.flag_v4_chinese),
    CZECH("Czech", "cs", R.drawable.flag_czech,R.drawable.flag_v4_czech),
    DUTCH("Dutch", "nl", R.drawable.flag_dutch,R.drawable.flag_v4_dutch),
    ENGLISH("English", "en", R.drawable.flag_us,R.drawable.flag_us),
    FRENCH("French", "fr", R.drawable.flag_french,R.drawable.flag_v4_french),
    GERMAN("German", "de", R.drawable.flag_german,R.drawable.flag_v4_german),
    HINDI("Hindi", "hi", R.drawable.flag_india,R.drawable.flag_v4_hindi),
    HUNGARIAN("Hungarian", "hu", R.drawable.flag_hungarian,R.drawable.flag_v4_hungarian),
    INDONESIAN("Indonesian", "id", R.drawable.flag_indonesian,R.drawable.flag_v4_indonesian),
    ITALIAN("Italian", "it", R.drawable.flag_italian,R.drawable.flag_v4_italian),
    JAPANESE("Japanese", "ja", R.drawable.flag_japanese,R.drawable.flag_v4_japanese),
    KOREAN("Korean", "ko", R.drawable.flag_korean,R.drawable.flag_v4_korean),
    MALAY("Malay", "ms", R.drawable.flag_malay,R.drawable.flag_v4_malay),
    NORWEGIAN("Norwegian", "nb", R.drawable.flag_norwegian,R.drawable.flag_v4_norwegian),
    POLISH("Polish", "pl", R.drawable.flag_polish,R.drawable.flag_v4_polish),
    /**
     * The code "br" is not a language code; lookups by "pt" resolve only to PORTUGUESE_PORTUGAL,
     * so any caller sending a standard code for Brazil gets no match.
     */
    PORTUGUESE_BRAZIL("Portuguese (Brazil)", "br", R.drawable.flag_portuguese_brazil,R.drawable.flag_v4_portuguese_brazil),
    PORTUGUESE_PORTUGAL("Portuguese (Portugal)", "pt", R.drawable.flag_portuguese_portugal,R.drawable.flag_v4_potuguese_portugal),
    PUNJABI("Punjabi", "pa", R.drawable.flag_india,R.drawable.flag_v4_hindi),
    ROMANIAN("Romanian", "ro", R.drawable.flag_romanian,R.drawable.flag_v4_romanian),
    RUSSIAN("Russian", "ru", R.drawable.flag_russian,R.drawable.flag_v4_russian),
    SPANISH("Spanish", "es", R.drawable.flag_spanish,R.drawable.flag_v4_spanish),
    SWEDISH("Swedish", "sv", R.drawable.flag_swedish,R.drawable.flag_v4_swedish),
    TAMIL("Tamil", "ta", R.drawable.flag_india,R.drawable.flag_v4_hindi),
    TELUGU("Telugu", "te", R.drawable.flag_india,R.drawable.flag_v4_hindi),
    THAI("Thai", "th", R.drawable.flag_thai,R.drawable.flag_v4_thai),
    TURKISH("Turkish", "tr", R.drawable.flag_turkish,R.drawable.flag_v4_turkish),
    UKRANIAN("Ukrainian", "uk", R.drawable.flag_ukrainia,R.drawable.flag_v4_ukrainian),
    VIETNAMESE("Vietnamese", "vi", R.drawable.flag_vietnamese,R.drawable.flag_v4_vietnamese),
    /**
     * OTHER has an empty code and is removed from every lookup list, so an empty or unknown code
     * never resolves to it.
     */
    OTHER("Other", "", R.drawable.flag_other,R.drawable.flag_v4_other),
    AFRIKAANS("Afrikaans", "af", R.drawable.flag_v4_afrikaans, R.drawable.flag_v4_afrikaans),
    ALBANIAN("Albanian", "sq", R.drawable.flag_v4_albanian, R.drawable.flag_v4_albanian),
    ARMENIAN("Armenian", "hy",R.drawable.flag_v4_armenian, R.drawable.flag_v4_armenian),
    BULGARIAN("Bulgarian", "bg",R.drawable.flag_v4_bulgarian, R.drawable.flag_v4_bulgarian),
    BURMESE("Burmese", "my",R.drawable.flag_v4_burmese, R.drawable.flag_v4_burmese),
    CATALAN("Catalan", "ca",R.drawable.flag_v4_catalan, R.drawable.flag_v4_catalan),
    CROATIAN("Croatian", "hr",R.drawable.flag_v4_croatian, R.drawable.flag_v4_croatian),
    DANISH("Danish", "da",R.drawable.flag_v4_danish, R.drawable.flag_v4_danish),
    ESTONIAN("Estonian", "et",R.drawable.flag_v4_estonian, R.drawable.flag_v4_estonian),
    FARSI("Farsi", "fa",R.drawable.flag_v4_farsi, R.drawable.flag_v4_farsi),
    FINNISH("Finnish", "fi",R.drawable.flag_v4_finnish, R.drawable.flag_v4_finnish),
    GREEK("Greek", "el",R.drawable.flag_v4_greek, R.drawable.flag_v4_greek),
    HEBREW("Hebrew", "he",R.drawable.flag_v4_hebrew, R.drawable.flag_v4_hebrew),
    ICELANDIC("Icelandic", "is",R.drawable.flag_v4_icelandic, R.drawable.flag_v4_icelandic),
    KHMER("Khmer", "km",R.drawable.flag_v4_khmer, R.drawable.flag_v4_khmer),
    /**
     * "la" is stored here as given; lookups must use exactly this code to reach LAOTIAN.
     */
    LAOTIAN("Laotian", "la",R.drawable.flag_v4_laotian, R.drawable.flag_v4_laotian),
    LITHUANIAN("Lithuanian", "lt",R.drawable.flag_v4_lithuanian, R.drawable.flag_v4_lithuanian),
    MACEDONIAN("Macedonian", "mk",R.drawable.flag_v4_macedonian, R.drawable.flag_v4_macedonian),
    MALTESE("Maltese", "mt",R.drawable.flag_v4_maltese, R.drawable.flag_v4_maltese),
    NEPALI("Nepali", "ne",R.drawable.flag_v4_nepali, R.drawable.flag_v4_nepali),
    SLOVAK("Slovak", "sk",R.drawable.flag_v4_slovak, R.drawable.flag_v4_slovak),
    SLOVENIAN("Slovenian", "sl",R.drawable.flag_v4_slovenian, R.drawable.flag_v4_slovenian),
    SOMALI("Somali", "so",R.drawable.flag_v4_somali, R.drawable.flag_v4_somali),
    SWAHILI("Swahili", "sw",R.drawable.flag_v4_swahili, R.drawable.flag_v4_swahili),
    TAGALOG("Tagalog-Filipino", "tl",R.drawable.flag_v4_tagalog, R.drawable.flag_v4_tagalog),
    TIBETAN("Tibetan", "bo",R.drawable.flag_v4_tibetan, R.drawable.flag_v4_tibetan),
    URDU("Urdu", "ur",R.drawable.flag_v4_urdu, R.drawable.flag_v4_urdu),
    UZBEK("Uzbek", "uz",R.drawable.flag_v4_uzbek, R.drawable.flag_v4_uzbek),
    WELSH("Welsh", "cy",R.drawable.flag_v4_welsh, R.drawable.flag_v4_welsh);


    private final String language;
    private final String languageCode;
    private final int oldDrawableId;
    private final int newDrawableId;

    Language(String language, String languageCode, int oldDrawableId, int newDrawableId) {
        this.language = language;
        this.languageCode = languageCode;
        this.oldDrawableId = oldDrawableId;
        this.newDrawableId = newDrawableId;
    }

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getOldDrawableId() {
        return oldDrawableId;
    }

    public int getNewDrawableId() {
        return newDrawableId;
    }

    /**
     * Matches case-insensitively against the new list minus OTHER; a null code returns false
     * because equalsIgnoreCase treats null as unequal.
     */
    public static boolean containsCode(String code){
        for (Language language : getAllLanguagesExcludingOther()) {
            if (language.getLanguageCode().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares display names such as "Portuguese (Brazil)" case-insensitively, again excluding
     * OTHER.
     */
    public static boolean containsLanguage(String language){
        for (Language language1 : getAllLanguagesExcludingOther()) {
            if (language1.getLanguage().equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a fresh mutable list in declaration order, so callers may modify it without
     * affecting the enum.
     */
    public static List<Language> getAllLanguages() {
        List<Language> list = new ArrayList<>();
        list.addAll(Arrays.asList(Language.values()));
        return list;
    }

    /**
     * Built from the new list, so every language in that list except OTHER is searchable; a
     * language left out of getAllNewLanguageList can never be found by code or name.
     */
    private static List<Language> getAllLanguagesExcludingOther() {
        List<Language> list = getAllNewLanguageList();
        list.remove(OTHER);
        return list;
    }

    /**
     * Alphabetical by enum name with OTHER appended last; a new constant must also be added here
     * or the lookups will not see it. A new list is created on every call.
     */
    public static List<Language> getAllNewLanguageList() {
        List<Language> list = new ArrayList<>();
        list.add(AFRIKAANS);
        list.add(ALBANIAN);
        list.add(ARABIC);
        list.add(ARMENIAN);
        list.add(BENGALI);
        list.add(BULGARIAN);
        list.add(BURMESE);
        list.add(CATALAN);
        list.add(CHINESE);
        list.add(CROATIAN);
        list.add(CZECH);
        list.add(DANISH);
        list.add(DUTCH);
        list.add(ENGLISH);
        list.add(ESTONIAN);
        list.add(FARSI);
        list.add(FINNISH);
        list.add(FRENCH);
        list.add(GERMAN);
        list.add(GREEK);
        list.add(HEBREW);
        list.add(HINDI);
        list.add(HUNGARIAN);
        list.add(ICELANDIC);
        list.add(INDONESIAN);
        list.add(ITALIAN);
        list.add(JAPANESE);
        list.add(KHMER);
        list.add(KOREAN);
        list.add(LAOTIAN);
        list.add(LITHUANIAN);
        list.add(MACEDONIAN);
        list.add(MALAY);
        list.add(MALTESE);
        list.add(NEPALI);
        list.add(NORWEGIAN);
        list.add(POLISH);
        list.add(PORTUGUESE_BRAZIL);
        list.add(PORTUGUESE_PORTUGAL);
        list.add(PUNJABI);
        list.add(ROMANIAN);
        list.add(RUSSIAN);
        list.add(SLOVAK);
        list.add(SLOVENIAN);
        list.add(SOMALI);
        list.add(SPANISH);
        list.add(SWAHILI);
        list.add(SWEDISH);
        list.add(TAGALOG);
        list.add(TAMIL);
        list.add(TELUGU);
        list.add(THAI);
        list.add(TIBETAN);
        list.add(TURKISH);
        list.add(UKRANIAN);
        list.add(URDU);
        list.add(UZBEK);
        list.add(VIETNAMESE);
        list.add(WELSH);
        list.add(OTHER);
        return list;
    }

    /**
     * Unknown or null names fall back to the English code "en" instead of returning null.
     */
    public static String getCodeByName(String language){
        for (Language lang : getAllLanguagesExcludingOther()) {
            if (lang.getLanguage().equalsIgnoreCase(language))
                return lang.languageCode;
        }
        return ENGLISH.languageCode;
    }

    /**
     * The translation languages asked of the speech server for a custom-list lookup: the user's
     * native language when the app translates into it, else none.
     */
    public static List<String> getCLUserLangCodesToSpeechServer(String nativeLanguage) {
        List<String> codes = new ArrayList<>();
        for (Language lang : LocaleHelper.getSupportedTranslateLanguages()) {
            if (lang.getLanguage().equalsIgnoreCase(nativeLanguage)) {
                codes.add(lang.getLanguageCode());
            }
        }
        return codes;
    }

    public static Language getDefaultLanguage(){
        return ENGLISH;
    }

    /**
     * Returns the old-style flag; unknown or null codes get the English flag.
     */
    public static int getFlagByCode(String languageCode){
        for (Language lang : getAllLanguagesExcludingOther()) {
            if (lang.getLanguageCode().equalsIgnoreCase(languageCode))
                return lang.oldDrawableId;
        }
        return ENGLISH.oldDrawableId;
    }

    /**
     * Removes every excluded language, then English; removing an absent element leaves the list
     * unchanged.
     */
    public static List<Language> getLangExcludingListAndEnglish(List<Language> excludedLanguages) {
        List<Language> list = getAllNewLanguageList();
        list.removeAll(excludedLanguages);
        list.remove(ENGLISH);
        return list;
    }

    /**
     * Lists every constant in declaration order, including OTHER, unlike the display lists.
     */
    public static List<String> getLanguagesByName(){
        List<String> languages = new ArrayList<>();
        for(Language language : Language.values()){
            languages.add(language.getLanguage());
        }
        return languages;
    }

    /**
     * Keeps OTHER and drops English by name, relying on each display name being unique.
     */
    public static List<String> getListDisplayAllNewLanguagesByName() {
        List<String> languages = new ArrayList<>();
        for(Language language : getAllNewLanguageList()){
            languages.add(language.getLanguage());
        }
        languages.remove(ENGLISH.getLanguage());
        return languages;
    }

    /**
     * The old list still contains OTHER, so it appears in this result.
     */
    public static List<Language> getListDisplayLanguages() {
        List<Language> languages = getOldLanguageList();
        languages.remove(ENGLISH);
        return languages;
    }

    public static List<Language> getListDisplayLanguagesExcludeEnglish() {
        List<Language> languages = getAllNewLanguageList();
        languages.remove(ENGLISH);
        return languages;
    }

    public static List<String> getListDisplayOldLanguagesByName() {
        List<String> languages = new ArrayList<>();
        for(Language language : getOldLanguageList()){
            languages.add(language.getLanguage());
        }
        languages.remove(ENGLISH.getLanguage());
        return languages;
    }

    /**
     * Unknown or null codes yield "English", so callers cannot tell a miss from a real English
     * match.
     */
    public static String getNameByCode(String languageCode){
        for (Language lang : getAllLanguagesExcludingOther()) {
            if ((lang.getLanguageCode()).equalsIgnoreCase(languageCode))
                return lang.language;
        }
        return ENGLISH.language;
    }

    public static List<Language> getOldLanguageList() {
        List<Language> list = new ArrayList<>();
        list.add(ARABIC);
        list.add(BENGALI);
        list.add(CHINESE);
        list.add(CZECH);
        list.add(DUTCH);
        list.add(ENGLISH);
        list.add(FRENCH);
        list.add(GERMAN);
        list.add(HINDI);
        list.add(HUNGARIAN);
        list.add(INDONESIAN);
        list.add(ITALIAN);
        list.add(JAPANESE);
        list.add(KOREAN);
        list.add(MALAY);
        list.add(NORWEGIAN);
        list.add(POLISH);
        list.add(PORTUGUESE_BRAZIL);
        list.add(PORTUGUESE_PORTUGAL);
        list.add(PUNJABI);
        list.add(ROMANIAN);
        list.add(RUSSIAN);
        list.add(SPANISH);
        list.add(SWEDISH);
        list.add(TAMIL);
        list.add(TELUGU);
        list.add(THAI);
        list.add(TURKISH);
        list.add(UKRANIAN);
        list.add(VIETNAMESE);
        list.add(OTHER);
        return list;
    }

    /**
     * Returns the path of the first video of YouTube type under the given resolution key, matched
     * case-insensitively; a missing map, key or match gives an empty string, never null.
     */
    public static String getVideoPath(Map<String, List<Video>> videoMap, String resolution) {
        if (videoMap != null && !videoMap.isEmpty() && !StringUtils.isNullOrEmpty(resolution) && videoMap.containsKey(resolution)) {
            List<Video> videoList = videoMap.get(resolution);
            for (Video video : videoList) {
                if (!StringUtils.isNullOrEmpty(video.getType()) && video.getType().equalsIgnoreCase(VideoType.YOUTUBE.toString())) {
                    return video.getPath();
                }
            }
        }
        return "";
    }
}
