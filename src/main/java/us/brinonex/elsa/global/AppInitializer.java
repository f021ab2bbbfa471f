/*
 * Builds the app-wide objects in a fixed order when an activity starts. The configurator binds the
 * base entries first. Each feature object is then created from the bound preference store and
 * bound under its own key. The lesson assets are extracted only when they are not already
 * available. Each call creates and binds fresh objects.
 */
package us.brinonex.elsa.global;

import android.app.Activity;

import us.brinonex.elsa.api.ApiManager;
import us.brinonex.elsa.game.GameStats;
import us.brinonex.elsa.level.LevelLoader;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.SearchHistory;
import us.brinonex.elsa.score.GameProgress;
import us.brinonex.elsa.tutorial.WordADayState;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler;
import us.brinonex.elsa.screens.word.a.day.FirstTryHandler;
import us.brinonex.elsa.screens.word.a.day.WordADayStats;

/**
 * Sets up the shared objects the screens read from GlobalContext, and tears them down on exit.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Activity activity) {
        // Must run before the lookup below, which expects the preference store to be bound
        // already; every object that follows reads from it.
        GlobalContextConfigurator.onActivityCreate(activity);

        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        GlobalContext.bind(GlobalContext.WORD_A_DAY_STATE, new WordADayState(preference.getPrefs()));
        GlobalContext.bind(GlobalContext.CHALLENGE_PROVIDER, new ChallengeProvider(preference));
        GlobalContext.bind(GlobalContext.FIRST_TRY_HANDLER, new FirstTryHandler());
        GlobalContext.bind(GlobalContext.WORD_A_DAY_STATS, new WordADayStats(preference.getPrefs()));
        GlobalContext.bind(GlobalContext.SEARCH_HISTORY, new SearchHistory(preference.getPrefs()));
        GlobalContext.bind(GlobalContext.GAME_STATS, new GameStats(preference.getPrefs()));
        // Bound before GAME_PROGRESS because that constructor reads the level manager back out of
        // the context.
        GlobalContext.bind(GlobalContext.LEVEL_MANAGER, LevelLoader.load(activity));
        GlobalContext.bind(GlobalContext.GAME_PROGRESS, new GameProgress(GlobalContext.get(GlobalContext.LEVEL_MANAGER)));
        GlobalContext.bind(GlobalContext.API_MANAGER, new ApiManager());
        if (!OnBoardingHandler.isOnBoardingLessonsAvailable()) {
            OnBoardingHandler.extractOnBoardingLessons(activity);
        }
    }

    public static void shutdown() {
        GlobalContextConfigurator.onAppExit();
    }
}
