package us.brinonex.elsa.screens.game.curriculum.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.MapUtility;
import us.brinonex.elsa.contents.model.Challenge.Description;
import us.brinonex.elsa.api.content.server.model.SpeakingContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.curriculum.fragment.DefinitionFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.ExampleFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IPAFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.IllustrationFragment;
import us.brinonex.elsa.screens.game.curriculum.fragment.YoutubeVideoFragment;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Tabbed pager for a speaking item. Pages are added in this fixed order, each only when its data
 * is non-empty: localized video, default video, transcript, English definition, native-language
 * definition, illustration, example.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String PAGE_VIDEO_I18N = "PAGE_VIDEO_I18N";
    private final String PAGE_VIDEO = "PAGE_VIDEO";
    private final String PAGE_TRANSCRIPT = "PAGE_TRANSCRIPT";
    private final String PAGE_DESCRIPTION_EN = "PAGE_DESCRIPTION_EN";
    private final String PAGE_DESCRIPTION_MOTHER_TONGUE = "PAGE_DESCRIPTION_MOTHER_TONGUE";
    private final String PAGE_ILLUSTRATION = "PAGE_ILLUSTRATION";
    private final String PAGE_EXAMPLE = "PAGE_EXAMPLE";

    private final Activity activity;
    private final String basePath;
    private final String i18nVideoUrl;
    private final String videoUrl;
    private final String illustrationFile;
    private final String illustrationName;
    private final SpeakingContent content;
    private final String videoTitle;
    private final String i18nVideoTitle;
    private final boolean autoPlay;
    private final List<String> pages;
    private String descriptionEn = "";
    private String transcript;
    private String descriptionMotherTongue = "";
    private YoutubeVideoFragment videoFragment;
    private YoutubeVideoFragment i18nVideoFragment;
    private String motherTongueCode = "";

    public ViewPagerAdapter(Activity activity, FragmentManager fm, SpeakingContent content, String basePath,
                            String illustrationFile, String illustrationName, String i18nVideoUrl, String videoUrl,
                            String videoTitle, String i18nVideoTitle, boolean autoPlay) {
        super(fm);
        this.activity = activity;
        this.content = content;
        this.basePath = basePath;
        this.i18nVideoUrl = i18nVideoUrl;
        this.videoUrl = videoUrl;
        this.illustrationFile = illustrationFile;
        this.illustrationName = illustrationName;
        this.videoTitle = videoTitle;
        this.i18nVideoTitle = i18nVideoTitle;
        this.autoPlay = autoPlay;

        pages = new ArrayList<>();

        if (!StringUtils.isNullOrEmpty(i18nVideoUrl)) {
            pages.add(PAGE_VIDEO_I18N);
        }

        // Skips the default video when it has no URL or duplicates the localized URL.
        if (!StringUtils.isNullOrEmpty(videoUrl) && !videoUrl.equals(i18nVideoUrl)) {
            pages.add(PAGE_VIDEO);
        }

        transcript = content.getTranscription();
        if (!StringUtils.isNullOrEmpty(transcript)) {
            pages.add(PAGE_TRANSCRIPT);
        }
        String lang = Language.ENGLISH.getLanguageCode();

        // A non-null English value from the i18n map selects the map-based path. Only when it is
        // null does the legacy description list get used.
        String content_i18n_description = content.getDescriptionI18n(lang, false);
        if (content_i18n_description != null) {

            // An empty English entry still takes this branch. It adds no English page, but the
            // native-language lookup still runs.
            if (!StringUtils.isNullOrEmpty(content_i18n_description)) {
                descriptionEn = content_i18n_description;
                pages.add(PAGE_DESCRIPTION_EN);
            }

            // This call also sets motherTongueCode as a side effect, and getItem later passes that
            // code to the fragment.
            descriptionMotherTongue = resolveMotherTongueDescription(content.getDescriptionI18n(), content.getSentence_i18n());
            if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
            }

        } else {
            List<Description> descriptions = content.getDescription();
            if (descriptions != null && !descriptions.isEmpty()) {

                // Each matching entry appends its own page. A list with two "En" entries, or two
                // matching native entries, adds duplicate pages. The later text then overwrites
                // the field used by both of them.
                for (Description d : descriptions) {
                    // The language tags compare case-insensitively. Note that Vietnamese is tagged
                    // "Vn" here, while the code it stores is "vi".
                    if (d.getLang().equalsIgnoreCase("En")) {
                        descriptionEn = d.getText();
                        if (!StringUtils.isNullOrEmpty(descriptionEn)) {
                            pages.add(PAGE_DESCRIPTION_EN);
                        }

                    } else {
                        // A missing profile counts as no native language. Only the device or app
                        // language can match then.
                        UserProfile userProfile = GlobalContext.get(GlobalContext.PREFS).getUserProfile();
                        String nativeLanguage = userProfile != null ? userProfile.getNativeLanguage() : "";
                        String appLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity);
                        String deviceLanguage = LocaleHelper.getDeviceLanguage();
                        nativeLanguage = StringUtils.isNullOrEmpty(nativeLanguage) ? "" : nativeLanguage;

                        // Only these five languages can supply a native-language page on the
                        // legacy path. Entries in any other language are ignored.
                        if (d.getLang().equalsIgnoreCase("Vn")) {// Vietnamese

                            if (matchesLanguage(Language.VIETNAMESE, nativeLanguage, appLanguageCode, deviceLanguage)) {
                                descriptionMotherTongue = d.getText();
                                motherTongueCode = "vi";
                                if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        } else if (d.getLang().equalsIgnoreCase("ja")) {// Japanese

                            if (matchesLanguage(Language.JAPANESE, nativeLanguage, appLanguageCode, deviceLanguage)) {
                                descriptionMotherTongue = d.getText();
                                motherTongueCode = "ja";
                                if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        } else if (d.getLang().equalsIgnoreCase("hi")) {// Hindi

                            if (matchesLanguage(Language.HINDI, nativeLanguage, appLanguageCode, deviceLanguage)) {
                                descriptionMotherTongue = d.getText();
                                motherTongueCode = "hi";
                                if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        } else if (d.getLang().equalsIgnoreCase("th")) {// Thai

                            if (matchesLanguage(Language.THAI, nativeLanguage, appLanguageCode, deviceLanguage)) {
                                descriptionMotherTongue = d.getText();
                                motherTongueCode = "th";
                                if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        } else if (d.getLang().equalsIgnoreCase("id")) {// Indonesian

                            if (matchesLanguage(Language.INDONESIAN, nativeLanguage, appLanguageCode, deviceLanguage)) {
                                descriptionMotherTongue = d.getText();
                                motherTongueCode = "id";
                                if (!StringUtils.isNullOrEmpty(descriptionMotherTongue)) {
                                    pages.add(PAGE_DESCRIPTION_MOTHER_TONGUE);
                                }
                            }

                        }
                    }
                }
            }
        }

        if (!StringUtils.isNullOrEmpty(illustrationFile)) {
            pages.add(PAGE_ILLUSTRATION);
        }

        if (!StringUtils.isNullOrEmpty(content.getExample())) {
            pages.add(PAGE_EXAMPLE);
        }
    }

    /**
     * A language matches if any one of three sources agrees. The native language compares by name,
     * while the app and device languages compare by code. The native language must not be null
     * here; the constructor maps null to "".
     */
    private boolean matchesLanguage(Language lang, String nativeLang, String appLangCode, String deviceLang) {
        return nativeLang.equalsIgnoreCase(lang.getLanguage())
                || appLangCode.equalsIgnoreCase(lang.getLanguageCode())
                || deviceLang.equalsIgnoreCase(lang.getLanguageCode());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Video fragments are cached in fields so initYouTubePlayer can reach them. The other
        // pages are built fresh and not kept.
        String page = pages.get(position);

        switch (page) {
            case PAGE_VIDEO:
                videoFragment = YoutubeVideoFragment.newInstance(videoUrl, i18nVideoTitle,
                        videoTitle, content.getSentence(), false, position, autoPlay, false);
                return videoFragment;
            case PAGE_VIDEO_I18N:
                i18nVideoFragment = YoutubeVideoFragment.newInstance(i18nVideoUrl, i18nVideoTitle,
                        videoTitle, content.getSentence(), true, position, autoPlay, false);
                return i18nVideoFragment;
            case PAGE_TRANSCRIPT:
                return IPAFragment.newInstance(transcript);
            case PAGE_DESCRIPTION_EN:
                return DefinitionFragment.newInstance(descriptionEn, "en");
            case PAGE_DESCRIPTION_MOTHER_TONGUE:
                return DefinitionFragment.newInstance(descriptionMotherTongue, motherTongueCode);
            case PAGE_ILLUSTRATION:
                return IllustrationFragment.newInstance(basePath + illustrationFile, illustrationName);
            case PAGE_EXAMPLE:
                return ExampleFragment.newInstance(content.getExample());
        }

        return null;
    }

    public String getTextAttr(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }

        String page = pages.get(position);

        // Both video pages share one title, and so do both definition pages.
        switch (page) {
            case PAGE_VIDEO:
                return activity.getString(R.string.video_tutorial);
            case PAGE_VIDEO_I18N:
                return activity.getString(R.string.video_tutorial);
            case PAGE_TRANSCRIPT:
                return activity.getString(R.string.test_ipa);
            case PAGE_DESCRIPTION_EN:
                return activity.getString(R.string.test_definition);
            case PAGE_DESCRIPTION_MOTHER_TONGUE:
                return activity.getString(R.string.test_definition);
            case PAGE_ILLUSTRATION:
                return activity.getString(R.string.test_illustration);
            case PAGE_EXAMPLE:
                return activity.getString(R.string.test_example);
        }

        return null;
    }

    /**
     * Clears the cached player fragments. It does not release them.
     */
    public void clearYoutubeVideoFragment() {
        videoFragment = null;
        i18nVideoFragment = null;
    }

    public YoutubeVideoFragment getYoutubeVideoFragment() {
        return videoFragment;
    }

    public YoutubeVideoFragment getYoutubeVideoI18nFragment() {
        return i18nVideoFragment;
    }

    /**
     * Switching to a video page releases the other video's player before initializing this one.
     * Non-video pages and out-of-range positions do nothing.
     */
    public void initYouTubePlayer(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }

        String page = pages.get(position);

        if (page.equals(PAGE_VIDEO)) {

            if (i18nVideoFragment != null) {
                i18nVideoFragment.release();
            }

            if (videoFragment != null) {
                videoFragment.init();
            }

        } else if (page.equals(PAGE_VIDEO_I18N)) {

            if (videoFragment != null) {
                videoFragment.release();
            }

            if (i18nVideoFragment != null) {
                i18nVideoFragment.init();
            }

        }

    }

    /**
     * Picks the language code from the description map, falling back to the sentence map. It
     * returns "" rather than null, so callers can test emptiness safely.
     */
    private String resolveMotherTongueDescription(Map<String, String> descriptions, Map<String, String> sentences) {

        motherTongueCode = MapUtility.getDescriptionLanguage(descriptions, activity);

        if (StringUtils.isNullOrEmpty(motherTongueCode)) {
            motherTongueCode = MapUtility.getDescriptionLanguage(sentences, activity);
        }

        String result = !StringUtils.isNullOrEmpty(motherTongueCode)
                ? loadMotherTongueDescription() : "";

        return StringUtils.isNullOrEmpty(result) ? "" : result;
    }

    private String loadMotherTongueDescription() {

        // For "pt" and "br" the text comes from the sentence i18n map, not the description map.
        if (motherTongueCode.contentEquals("pt") || motherTongueCode.contentEquals("br")) {
            return content.getMotherToungueSentenceI18n(motherTongueCode, false);
        }

        return content.getDescriptionI18n(motherTongueCode, false);
    }

}
