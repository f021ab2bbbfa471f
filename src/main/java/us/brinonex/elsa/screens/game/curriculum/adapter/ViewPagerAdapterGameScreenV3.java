package us.brinonex.elsa.screens.game.curriculum.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;
import us.brinonex.elsa.screens.game.curriculum.fragment.ContinueFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.DefinitionFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.ExampleFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IPAFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IllustrationFragment;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Pager for the V3 game screen without videos. Page order is: optional continue tab, transcript,
 * English definition, native definition, example, illustration. Note that the example comes before
 * the illustration, unlike ViewPagerAdapter.
 */
public class ViewPagerAdapterGameScreenV3 extends FragmentStatePagerAdapter {

    private final String PAGE_CONTINUE = "PAGE_CONTINUE";
    private final String PAGE_TRANSCRIPT = "PAGE_TRANSCRIPT";
    private final String PAGE_DESCRIPTION_EN = "PAGE_DESCRIPTION_EN";
    private final String PAGE_DESCRIPTION_MOTHER_TONGUE = "PAGE_DESCRIPTION_MOTHER_TONGUE";
    private final String PAGE_ILLUSTRATION = "PAGE_ILLUSTRATION";
    private final String PAGE_EXAMPLE = "PAGE_EXAMPLE";

    private final Activity activity;
    public final String basePath;
    private final String illustrationFile;
    private final String illustrationName;
    private final SpeakingContent content;
    private final GameV3Interface gameListener;
    private final String languageCode;
    /**
     * Public but mutable. External changes alter page positions, and getCount and getItem read
     * this list directly.
     */
    public final List<String> pages;
    public String transcript;
    public String desEn = "";
    public String desMotherTongue = "";
    public String langMotherTongue = "";

    public ViewPagerAdapterGameScreenV3(Activity activity, FragmentManager fm, SpeakingContent content, String basePath,
                                        String illustrationFile, String illustrationName, String videoTitle, String i18nVideoTitle,
                                        boolean addContinueTab, GameV3Interface gameListener, String languageCode) {
        super(fm);

        this.activity = activity;
        this.content = content;
        this.basePath = basePath;
        this.illustrationFile = illustrationFile;
        this.illustrationName = illustrationName;
        this.gameListener = gameListener;
        this.languageCode = languageCode;
        pages = new ArrayList<>();

        // The continue tab always sits at position 0 when requested, which shifts every other page
        // by one.
        if (addContinueTab) {
            pages.add(PAGE_CONTINUE);
        }

        // With null content, only the continue and illustration pages can appear.
        if (content != null) {
            transcript = content.getTranscription();
            if (!StringUtils.isNullOrEmpty(transcript)) {
                pages.add(PAGE_TRANSCRIPT);
            }

            String lang = Language.ENGLISH.getLanguageCode();

            // A non-null English i18n value selects the map path. Null falls back to the legacy
            // description list.
            String content_i18n_description = content.getDescriptionI18n(lang, false);
            if (content_i18n_description != null) {

                if (!StringUtils.isNullOrEmpty(content_i18n_description)) {
                    desEn = content_i18n_description;
                    pages.add(PAGE_DESCRIPTION_EN);
                }

                // This also assigns langMotherTongue, which getItem passes to the definition
                // fragment.
                desMotherTongue = resolveMotherTongueDescription(content.getDescriptionI18n(), content.getSentence_i18n());
                if (!StringUtils.isNullOrEmpty(desMotherTongue)) {
                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                }

            } else {
                List<Description> descriptions = content.getDescription();
                if (descriptions != null && !descriptions.isEmpty()) {

                    for (Description d : descriptions) {
                        if (d.getLang().equalsIgnoreCase("En")) {
                            desEn = d.getText();
                            if (!StringUtils.isNullOrEmpty(desEn)) {
                                pages.add(PAGE_DESCRIPTION_EN);
                            }

                        } else if (d.getLang().equalsIgnoreCase("Vn")) {//Vietnamese

                            // Unlike ViewPagerAdapter, this chains calls on the user profile and
                            // its native language without null checks. Only Vietnamese and
                            // Japanese are recognized here.
                            boolean isVietNamese = GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguage())
                                    || LocaleHelper.getSelectedDisplayLanguageCode(activity).equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode())
                                    || LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.VIETNAMESE.getLanguageCode());

                            if (isVietNamese) {
                                desMotherTongue = d.getText();
                                langMotherTongue = "vi";
                                if (!StringUtils.isNullOrEmpty(desMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        } else if (d.getLang().equalsIgnoreCase("ja")) {//Japanese

                            boolean isJapanese = GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguage())
                                    || LocaleHelper.getSelectedDisplayLanguageCode(activity).equalsIgnoreCase(Language.JAPANESE.getLanguageCode())
                                    || LocaleHelper.getDeviceLanguage().equalsIgnoreCase(Language.JAPANESE.getLanguageCode());

                            if (isJapanese) {
                                desMotherTongue = d.getText();
                                langMotherTongue = "ja";
                                if (!StringUtils.isNullOrEmpty(desMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }
                        }
                    }
                }
            }

            if (!StringUtils.isNullOrEmpty(content.getExample())) {
                pages.add(PAGE_EXAMPLE);
            }

        }

        // The illustration is checked outside the content null check, so it can appear even when
        // content is null.
        if (!StringUtils.isNullOrEmpty(illustrationFile)) {
            pages.add(PAGE_ILLUSTRATION);
        }

    }

    /**
     * Tries the description map first, then the sentence map, for a language code. It returns ""
     * when neither resolves or the text is empty.
     */
    private String resolveMotherTongueDescription(Map<String, String> descriptions, Map<String, String> sentences) {

        // The screen's language comes first when the content has a text in it.
        if (!StringUtils.isNullOrEmpty(languageCode) && !languageCode.equalsIgnoreCase(Language.ENGLISH.getLanguageCode())
                && ((descriptions != null && descriptions.containsKey(languageCode)) || (sentences != null && sentences.containsKey(languageCode)))) {
            langMotherTongue = languageCode;
        } else {
            langMotherTongue = MapUtility.getDescriptionLanguage(descriptions, activity);
        }

        if (StringUtils.isNullOrEmpty(langMotherTongue)) {
            langMotherTongue = MapUtility.getDescriptionLanguage(sentences, activity);
        }

        String result = !StringUtils.isNullOrEmpty(langMotherTongue)
                ? loadMotherTongueDescription() : "";

        return StringUtils.isNullOrEmpty(result) ? "" : result;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // getItem builds a new fragment on every call. Nothing is cached in this adapter.
        String page = pages.get(position);

        switch (page) {
            case PAGE_CONTINUE:
                return ContinueFragment.newInstance();
            case PAGE_TRANSCRIPT:
                return IPAFragment.newInstance(transcript, true, gameListener);
            case PAGE_DESCRIPTION_EN:
                return DefinitionFragment.newInstance(desEn, "en", true, gameListener);
            case PAGE_DESCRIPTION_MOTHER_TONGUE:
                return DefinitionFragment.newInstance(desMotherTongue, langMotherTongue, true, gameListener);
            case PAGE_ILLUSTRATION:
                return IllustrationFragment.newInstance(basePath + illustrationFile, illustrationName, true);
            case PAGE_EXAMPLE:
                return ExampleFragment.newInstance(content.getExample(), true, gameListener);
        }

        return null;
    }

    private String loadMotherTongueDescription() {

        // Portuguese codes read from the sentence i18n map. All other languages read from the
        // description map.
        if (langMotherTongue.contentEquals("pt") || langMotherTongue.contentEquals("br")) {
            return content.getMotherToungueSentenceI18n(langMotherTongue, false);
        }

        return content.getDescriptionI18n(langMotherTongue, false);
    }

}
