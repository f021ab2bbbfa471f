package us.brinonex.elsa.tutorial;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * Tracks which tutorial hints were shown, per module level and for the ask-elsa hints, and writes
 * every change straight back to preferences.
 */
public class GameTutorialTracker {
    private final List<ModuleTutorialHolder> moduleTutorials;
    private final Preference preferences;
    private Map<Integer, Boolean> askElsaHints;

    public GameTutorialTracker() {
        this.preferences = GlobalContext.get(GlobalContext.PREFS);
        this.moduleTutorials = preferences.getModuleTutorialsTracker();
        this.askElsaHints = preferences.getAskElsaGameTutorialsHolder();

        //Initialize Module Tutorials
        if (moduleTutorials != null && moduleTutorials.isEmpty()) {
            initModuleTutorials();
            // Saves through a fresh GlobalContext lookup rather than the cached preferences field,
            // but both reach the same PREFS entry.
            GlobalContext.get(GlobalContext.PREFS).updateCategoryTutorialsHolder(moduleTutorials);
        }

        //Initialize AskElsa hints
        if (askElsaHints != null && askElsaHints.isEmpty()) {
            initAskElsaHints();
            preferences.updateAskElsaTutorialHolder(askElsaHints);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void initAskElsaHints() {
        askElsaHints = new HashMap<>();
        // Every ask-elsa hint starts as not shown.
        Boolean isShown = false;
        askElsaHints.put(TutorialHolder.MIC_POP_UP_HINT, isShown);
        askElsaHints.put(TutorialHolder.USER_SEARCH_BACK_HINT, isShown);
        askElsaHints.put(TutorialHolder.WORD_COLOR_HINT, isShown);
    }


    /**
     * Adds six unshown hints to each default module level, so the LOVE, BUSINESS and TRAVEL levels
     * 1 and 2 give 6 entries.
     */
    private void initModuleTutorials() {
        //Initialize tutorial hints
        for (ModuleLevel moduleLevel : defaultModuleLevels()) {
            List<TutorialHolder> tutorialHolders = new ArrayList<>();
            tutorialHolders.add(new TutorialHolder(TutorialHolder.MIC_POP_UP_HINT, false));
            tutorialHolders.add(new TutorialHolder(TutorialHolder.NATIVE_SPEAKER_POP_UP_HINT, false));
            tutorialHolders.add(new TutorialHolder(TutorialHolder.NATIVE_SPEAKER_POP_UP_HINT_CONVERSATION, false));
            tutorialHolders.add(new TutorialHolder(TutorialHolder.USER_ICON_POP_UP_HINT, false));
            tutorialHolders.add(new TutorialHolder(TutorialHolder.SKIP_POP_UP_HINT, false));
            tutorialHolders.add(new TutorialHolder(TutorialHolder.WORD_COLOR_HINT, false));

            moduleTutorials.add(new ModuleTutorialHolder(
                    moduleLevel.moduleId,
                    moduleLevel.levelId,
                    tutorialHolders));
        }
    }

    /**
     * The only module levels that get tutorial hints; getOrCreateTutorialHolders returns null for
     * any other pair.
     */
    private static List<ModuleLevel> defaultModuleLevels() {
        List<ModuleLevel> moduleLevels = new ArrayList<>();
        moduleLevels.add(new ModuleLevel(LessonModule.LOVE.getModule(), "level_1"));
        moduleLevels.add(new ModuleLevel(LessonModule.LOVE.getModule(), "level_2"));
        moduleLevels.add(new ModuleLevel(LessonModule.BUSINESS.getModule(), "level_1"));
        moduleLevels.add(new ModuleLevel(LessonModule.BUSINESS.getModule(), "level_2"));
        moduleLevels.add(new ModuleLevel(LessonModule.TRAVEL.getModule(), "level_1"));
        moduleLevels.add(new ModuleLevel(LessonModule.TRAVEL.getModule(), "level_2"));
        return moduleLevels;
    }

    //This method is used to check ask elsa hint status
    public boolean isAskElsaHintShown(int hintType) {
        // An unknown hint type counts as not shown, so it is displayed.
        return askElsaHints.containsKey(hintType) ?
                askElsaHints.get(hintType) : false;
    }

    //This method is used to check whether a tutorial hint of the given module level was shown
    public boolean isHintShown(String moduleId, String levelId, int hintType) {
        // May add and persist a new entry if this default level is missing from the stored list.
        List<TutorialHolder> tutorialHolders = getOrCreateTutorialHolders(moduleId, levelId, moduleTutorials);
        if (tutorialHolders == null) {
            // Levels outside the default set report every hint as shown, so no tutorial appears
            // there.
            return true;
        }

        for (TutorialHolder tutorialHolder : tutorialHolders) {
            if (tutorialHolder.getHintType() == hintType) {
                return tutorialHolder.getValue();
            }
        }
        // A hint type missing from this level's list reads as not shown.
        return false;
    }

    //This method is used to update hint status to True
    public void onAskElsaHintShown(int hintType) {
        // Also records hint types that were never seeded, and persists the whole map each time.
        askElsaHints.put(hintType, true);
        preferences.updateAskElsaTutorialHolder(askElsaHints);
    }

    //This method is used to mark a tutorial hint of the given module level as seen
    public void onHintShown(String moduleId, String levelId, int hintType) {
        List<TutorialHolder> tutorialHolders = getOrCreateTutorialHolders(moduleId, levelId, moduleTutorials);
        if (tutorialHolders == null) {
            return;
        }

        for (TutorialHolder tutorialHolder : tutorialHolders) {
            if (tutorialHolder.getHintType() == hintType) {
                tutorialHolder.setValue(true);
                // Persists only when a matching hint type exists; an unknown type changes nothing.
                preferences.updateCategoryTutorialsHolder(moduleTutorials);
                return;
            }
        }
    }

    //This method is used to mark all tutorial hints of the given module level as not seen
    public void resetTutorialShown(String moduleId, String levelId) {
        List<TutorialHolder> tutorialHolders = getOrCreateTutorialHolders(moduleId, levelId, moduleTutorials);
        if (tutorialHolders == null) {
            return;
        }

        for (TutorialHolder tutorialHolder : tutorialHolders) {
            tutorialHolder.setValue(false);
        }
        preferences.updateCategoryTutorialsHolder(moduleTutorials);
    }

    /**
     * Finds the hints for a module and level, or rebuilds the default six for a known default
     * level that is absent from storage, such as after an older save. Returns null for unknown
     * levels.
     */
    private List<TutorialHolder> getOrCreateTutorialHolders(String moduleId, String levelId, List<ModuleTutorialHolder> moduleTutorials) {
        for (ModuleTutorialHolder moduleTutorialHolder : moduleTutorials) {
            // Calls equals on the stored ids, so a stored entry with a null id throws.
            if (moduleTutorialHolder.getModuleId().equals(moduleId) && moduleTutorialHolder.getLevelId().equals(levelId)) {
                return moduleTutorialHolder.getTutorialHolderList();
            }
        }
        if (!hasModuleLevel(defaultModuleLevels(), moduleId, levelId)) {
            return null;
        }
        //this is fallback implementation
        List<TutorialHolder> tutorialHolders = new ArrayList<>();
        tutorialHolders.add(new TutorialHolder(TutorialHolder.MIC_POP_UP_HINT, false));
        tutorialHolders.add(new TutorialHolder(TutorialHolder.NATIVE_SPEAKER_POP_UP_HINT, false));
        tutorialHolders.add(new TutorialHolder(TutorialHolder.NATIVE_SPEAKER_POP_UP_HINT_CONVERSATION, false));
        tutorialHolders.add(new TutorialHolder(TutorialHolder.USER_ICON_POP_UP_HINT, false));
        tutorialHolders.add(new TutorialHolder(TutorialHolder.SKIP_POP_UP_HINT, false));
        tutorialHolders.add(new TutorialHolder(TutorialHolder.WORD_COLOR_HINT, false));

        // The new entry is appended and saved, so the next lookup finds it in the loop above.
        ModuleTutorialHolder mth = new ModuleTutorialHolder(moduleId, levelId, tutorialHolders);
        this.moduleTutorials.add(mth);
        preferences.updateCategoryTutorialsHolder(this.moduleTutorials);
        return tutorialHolders;
    }

    private boolean hasModuleLevel(List<ModuleLevel> moduleLevels, String moduleId, String levelId) {
        for (ModuleLevel moduleLevel : moduleLevels) {
            if (moduleLevel.moduleId.equals(moduleId) && moduleLevel.levelId.equals(levelId)) {
                return true;
            }
        }
        return false;
    }

    private static final class ModuleLevel {
        final private String moduleId;
        final private String levelId;

        private ModuleLevel(String moduleId, String levelId) {
            this.moduleId = moduleId;
            this.levelId = levelId;
        }
    }
}
