/*
 * Looks a theme's score up in the sorted theme list kept in preferences.
 */
package scores;

import java.util.List;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HomeScreenSortedThemeInfo;

/**
 * Reads the user's scores as the home screen stored them.
 */
public class ScoreCalculator {

    /**
     * The stored score of a theme, 0 when the theme has none yet.
     */
    public float getThemeScore(String themeId) {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // Missing preferences or a missing list gives 0, the same as an unknown theme.
        List<HomeScreenSortedThemeInfo> themes = preference != null ? preference.getHomeScreenSortedThemesInfo() : null;
        if (themes == null || themeId == null) {
            return 0;
        }
        for (HomeScreenSortedThemeInfo theme : themes) {
            // Ids match regardless of case, and the first matching theme wins.
            if (themeId.equalsIgnoreCase(theme.getThemeId())) {
                return theme.getThemeScore();
            }
        }
        return 0;
    }
}
