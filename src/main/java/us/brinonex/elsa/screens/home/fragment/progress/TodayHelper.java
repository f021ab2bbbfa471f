package us.brinonex.elsa.screens.home.fragment.progress;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.ProgressTodayContent;
import us.brinonex.elsa.firebase.model.ProgressTodayModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.AssessmentTestHelper;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Supplies the Today screen with its configurable summary texts and picks the next lesson to
 * suggest from the home-screen themes.
 */
public class TodayHelper {
    private final ScreenBase activity;
    /**
     * Scores per theme, rebuilt on each call of sortThemesByAssessment. Values are on a 0–100
     * scale once fractional scores have been scaled.
     */
    private final Map<Theme, Float> themeScores = new HashMap<>();

    public TodayHelper(ScreenBase activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the JSON is null or empty. That null is what the enabled checks below read
     * as "off".
     */
    private ProgressTodayModel loadProgressTodayModel() {
        ProgressTodayModel model = null;
        String jsonTodayModel = getProgressTodayJson();
        if (!StringUtils.isNullOrEmpty(jsonTodayModel)) {
            model = (ProgressTodayModel) GsonFactory.fromJson(jsonTodayModel, ProgressTodayModel.class);
        }
        return model;
    }

    class NextLesson {
        final String themeName;
        public final Module module;
        public final LocalLesson lesson;

        NextLesson(String themeName, Module module, LocalLesson lesson) {
            this.themeName = themeName;
            this.module = module;
            this.lesson = lesson;
        }
    }

    /**
     * Returns null when content is not loaded, or when no home-screen theme has a playable lesson.
     */
    NextLesson findNextLesson() {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder == null || contentHolder.getThemes() == null) {
            return null;
        }
        List<Theme> homeScreenThemes = new ArrayList<>();
        List<Theme> themes = contentHolder.getThemes();
        // Home-screen themes are collected in reverse of the content order before sorting.
        for (int i = themes.size() - 1; i >= 0; i--) {
            Theme t = themes.get(i);
            if (t.isHomeScreen()) {
                homeScreenThemes.add(t);
            }
        }
        List<Theme> sortedThemes = sortThemesByAssessment(homeScreenThemes);
        // Walk the sorted themes from the end
        for (int i = sortedThemes.size() - 1; i >= 0; i--) {
            Theme t = sortedThemes.get(i);
            List<Module> modules = contentHolder.getModulesFromThemeId(t.getThemeId());
            if (contentHolder.getLessonCount(modules) > 0) {
                for (Module m : modules) {
                    LocalLesson lesson = contentHolder.returnNextPlayableLessonInModule(m.getModuleId());
                    if (lesson != null) {
                        final String lang = LocaleHelper.getSelectedDisplayLanguageCode(activity);
                        return new NextLesson(t.getNamesI18n(lang), m, lesson);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prefers the entry whose language matches the display language, compared case-insensitively.
     * Otherwise it falls back to the default-language entry; if several match, the last one wins.
     * Entries with no language are skipped. Returns null if neither is found.
     */
    ProgressTodayContent getProgressTodayContent() {
        final ProgressTodayModel model = loadProgressTodayModel();
        if (model != null) {
            final String lang = LocaleHelper.getSelectedDisplayLanguageCode(activity);
            ProgressTodayContent defaultContent = null;
            final String defaultLanguage = Language.getDefaultLanguage().getLanguageCode();
            if (!ListUtils.isNullOrEmpty(model.getContents())) {
                for (ProgressTodayContent content : model.getContents()) {
                    String contentLang = content.getLanguage();
                    if (StringUtils.isNullOrEmpty(contentLang)) {
                        continue;
                    }
                    if (contentLang.equalsIgnoreCase(lang)) {
                        return content;
                    } else if (contentLang.equalsIgnoreCase(defaultLanguage)) {
                        defaultContent = content;
                    }
                }
            }

            return defaultContent;
        }

        return null;
    }

    /**
     * Reads the "flag_progress_today" remote config value. The built-in JSON is used only when no
     * remote config instance is registered, not when the remote value is empty.
     */
    public String getProgressTodayJson() {
        String fbData;
        FirebaseRemoteConfig rc = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (rc != null) {
            fbData = rc.getString("flag_progress_today");
        } else {
            fbData = "{" +
                    "\"show_on_practice_loop\":false,"+
                    "\"contents\":[" +

                    //Default English
                    "{" +
                    "\"lang\":\"en\"," +
                    "\"finish_limit_lessons\":\"Complete %1$s lessons to achieve your daily goal!\"," +
                    "\"finished_lessthan_limit\":\"Do %1$s more lessons to reach your goal!\"," +
                    "\"finished_greaterthan_limit\":\"You sound so good! I recommend you practice new lessons in %1$s!\"" +
                    "}," +

                    //Vietnamese
                    "{" +
                    "\"lang\":\"vi\"," +
                    "\"finish_limit_lessons\":\"Làm %1$s bài học để đạt được mục tiêu của bạn!\"," +
                    "\"finished_lessthan_limit\":\"Làm %1$s bài học để đạt được mục tiêu của bạn!\"," +
                    "\"finished_greaterthan_limit\":\"Bạn học tốt lắm! Tôi khuyên bạn nên thực hành bài học trong %1$s!\"" +
                    "}," +

                    //Japanese
                    "{" +
                    "\"lang\":\"ja\"," +
                    "\"finish_limit_lessons\":\"Complete %1$s lessons to achieve your daily goal!\"," +
                    "\"finished_lessthan_limit\":\"Do %1$s more lessons to reach your goal!\"," +
                    "\"finished_greaterthan_limit\":\"You sound so good! I recommend you practice new lessons in %1$s!\"" +
                    "}" +
                    "]" +
                    "}";
        }
        return fbData;
    }

    /**
     * Check if flag_progress_today is enabled
     *
     * @return true if flag_progress_today is enabled, otherwise return false if null
     */
    public boolean isProgressTodayEnabled() {
        // Enabled means the JSON loaded into a non-null model. No separate flag is read.
        return (loadProgressTodayModel() != null);
    }

    /**
     * Check if flag_progress_today is enabled on practice loop
     */
    public boolean isProgressTodayEnabledOnPracticeLoop() {
        ProgressTodayModel model = loadProgressTodayModel();
        return (model != null && model.isShowOnPracticeLoop());
    }

    /**
     * Without an assessment test, the configured first theme is ordered and hidden themes are
     * removed. With a test but no results, the input is returned unchanged and no themes are
     * hidden.
     */
    private List<Theme> sortThemesByAssessment(List<Theme> themes) {
        themeScores.clear();
        if (new AssessmentTestHelper(activity).getAssessmentTest() == null) {
            return orderThemesByFirstTheme(themes);
        }
        List<AssessmentSkillResult> assessments = new AssessmentTestHelper(activity).getAssessmentTest().getResults();
        if (assessments == null || assessments.isEmpty()) {
            return themes;
        }
        // Results are sorted ascending by score, so higher-scoring themes end up nearer the end.
        Collections.sort(assessments, new Comparator<AssessmentSkillResult>() {
            @Override
            public int compare(AssessmentSkillResult first, AssessmentSkillResult last) {
                return Float.compare(first.getFloatScore(), last.getFloatScore());
            }
        });
        // If every score lies in 0..1, all scores are treated as fractions and scaled to percent.
        // For example, 0.72 becomes 72. A single score outside that range keeps all scores as they
        // are.
        boolean scoresMayBeFractions = true;
        for (AssessmentSkillResult a : assessments) {
            float score = a.getFloatScore();
            if (score > 1 || score < 0) {
                scoresMayBeFractions = false;
                break;
            }
        }
        List<Theme> sortedThemes = new ArrayList<>();
        // Themes are added in ascending score order
        for (AssessmentSkillResult a : assessments) {
            // Skill ids that match no theme are left out of the list.
            Theme t = findThemeById(a.getSkillId(), themes);
            float score = a.getFloatScore();
            if (scoresMayBeFractions) {
                score *= 100;
            }
            themeScores.put(t, score);
            if (t != null) {
                sortedThemes.add(t);
            }
        }

        //themes without an assessment result go to the front
        for (Theme t : themes) {
            if (!containsTheme(t.getThemeId(), sortedThemes)) {
                // Each unassessed theme is inserted at index 0, so these themes end up at the
                // front in reverse of their input order.
                sortedThemes.add(0, t);
            }
        }
        return sortedThemes;
    }

    private void hideThemes(List<Theme> themes) {
        FirebaseRemoteConfig rc = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (rc != null) {
            String fbDataString = rc.getString("flag_hide_planets");
            // The remote value is read as a JSON list of theme ids to remove from the given list.
            List<String> hideThemes = GsonFactory.fromJson(fbDataString, new TypeToken<List<String>>() {
            }.getType());
            removeThemes(themes, hideThemes);
        }
    }

    /**
     * Matches ids case-insensitively and returns null when there is no match.
     */
    private Theme findThemeById(String themeId, List<Theme> themes) {
        for (Theme t : themes) {
            if (t.getThemeId().equalsIgnoreCase(themeId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The theme whose id exactly matches the configured value, compared case-sensitively, is moved
     * to the end, so findNextLesson tries it first. When no remote config is registered,
     * "THEME_ENDING_SOUNDS" is used instead.
     */
    private List<Theme> orderThemesByFirstTheme(List<Theme> themes) {
        FirebaseRemoteConfig rc = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // The configured first theme is moved to the end of the list
        String fbData = (rc != null ? rc.getString("flag_ftux_first_theme") : "THEME_ENDING_SOUNDS");
        List<Theme> orderedThemes = new ArrayList<>();

        Theme first = null;
        for (Theme t : themes) {
            if (fbData.equals(t.getThemeId())) {
                first = t;
            } else {
                orderedThemes.add(t);
            }
        }

        if (first != null) {
            orderedThemes.add(first);
        }

        // Hiding runs after reordering, so a hidden first theme is removed as well.
        hideThemes(orderedThemes);

        return orderedThemes;
    }

    private void removeThemes(List<Theme> themes, List<String> hideThemes) {
        if (ListUtils.isNullOrEmpty(hideThemes) || ListUtils.isNullOrEmpty(themes)) {
            return;
        }

        // Every theme matching a hidden id is removed, compared case-insensitively. Themes with an
        // empty id are never removed.
        for (String hide : hideThemes) {
            Iterator<Theme> it = themes.iterator();
            while (it.hasNext()) {
                Theme t = it.next();
                if (!StringUtils.isNullOrEmpty(t.getThemeId()) &&
                        t.getThemeId().equalsIgnoreCase(hide)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Compares ids case-insensitively, consistent with findThemeById.
     */
    private boolean containsTheme(String themeId, List<Theme> themes) {
        for (Theme t: themes) {
            if (t.getThemeId().equalsIgnoreCase(themeId)) {
                return true;
            }
        }
        return false;
    }
}
