/*
 * Answers look-ups over two sources: the ElsaContents tree of modules, themes, topics and
 * categories, read through null-safe accessors, and the flat list of LocalLesson objects, which
 * carry played, unlocked, order and score state. Module-scoped lesson queries all go through
 * getModuleLessons, which filters by module id and sorts by order, and the progress counts,
 * next-lesson searches and claim look-ups are built on it. Every search is a linear scan, and id
 * matching goes through same, so null ids never match. Finishing a lesson updates the matching
 * LocalLesson in place and can then persist the whole list through the content preferences.
 */
package us.brinonex.elsa.content.holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Category;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * The downloaded contents (modules, themes, topics) together with this device's local lessons,
 * answering the look-ups the screens make. Bound in GlobalContext as CONTENT_HOLDER.
 */
public class ContentHolder {
    /**
     * May be null; the accessors below then report empty lists instead of failing.
     */
    private final ElsaContents contents;
    /**
     * Shared by reference with the caller; onLessonFinished changes these objects in place.
     */
    private final List<LocalLesson> lessons;
    /**
     * Module ids checked by isGoldHintUsed and isSilverHintUsed; both sets start empty.
     */
    private final Set<String> goldHintModules = new HashSet<>();
    private final Set<String> silverHintModules = new HashSet<>();

    public ContentHolder(ElsaContents contents, List<LocalLesson> lessons) {
        this.contents = contents;
        // A null list becomes an empty one, so every method can iterate lessons without a null
        // check.
        this.lessons = lessons != null ? lessons : new ArrayList<>();
    }

    private List<Module> modules() {
        // Falls back to an immutable empty list when contents or its module list is null, so
        // callers of getModules must not add to what they get back.
        return contents != null && contents.getModules() != null ? contents.getModules() : Collections.emptyList();
    }

    private List<Theme> themes() {
        return contents != null && contents.getThemes() != null ? contents.getThemes() : Collections.emptyList();
    }

    private List<Topic> topics() {
        return contents != null && contents.getTopics() != null ? contents.getTopics() : Collections.emptyList();
    }

    /**
     * A null first argument never matches, even against null, and a null second one fails equals,
     * so lessons or modules with missing ids are never found.
     */
    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    public List<LocalLesson> getAllLessons() {
        return lessons;
    }

    /** The lessons of one module, in their order. */
    public List<LocalLesson> getAllLessons(String moduleId) {
        return getModuleLessons(moduleId);
    }

    /** Every lesson of one game type. */
    public List<LocalLesson> getAllLessons(GameType gameType) {
        List<LocalLesson> out = new ArrayList<>();
        for (LocalLesson lesson : lessons) {
            // A null gameType matches nothing and yields an empty list.
            if (gameType != null && gameType == lesson.getGameType()) {
                out.add(lesson);
            }
        }
        return out;
    }

    public LocalLesson getLesson(String moduleId, String lessonId) {
        for (LocalLesson lesson : lessons) {
            // Returns the first match in list order; a duplicate pair later in the list is never
            // reached.
            if (same(lesson.getModuleId(), moduleId) && same(lesson.getLessonId(), lessonId)) {
                return lesson;
            }
        }
        return null;
    }

    public LocalLesson getLessonFromId(String moduleId, String lessonId) {
        return getLesson(moduleId, lessonId);
    }

    public LocalLesson getLocalLesson(String moduleId, String lessonId) {
        return getLesson(moduleId, lessonId);
    }

    /** Finds the lesson by its unique id, falling back to the module and lesson ids. */
    public LocalLesson getLessonFromUniqueId(String moduleId, String lessonId) {
        for (LocalLesson lesson : lessons) {
            if (lesson.getId() != null && same(String.valueOf(lesson.getId()), lessonId)) {
                return lesson;
            }
        }
        return getLesson(moduleId, lessonId);
    }

    public LocalLesson getSubmoduleLesson(String moduleId, String submoduleId, String lessonId) {
        LocalLesson lesson = getLesson(moduleId, lessonId);
        // Returns null both when the lesson is missing and when its submodule id differs; a null
        // submoduleId never matches.
        return lesson != null && same(lesson.getSubmoduleId(), submoduleId) ? lesson : null;
    }

    /** The lessons of a module in their order. */
    public List<LocalLesson> getModuleLessons(String moduleId) {
        List<LocalLesson> out = new ArrayList<>();
        for (LocalLesson lesson : lessons) {
            if (same(lesson.getModuleId(), moduleId)) {
                out.add(lesson);
            }
        }
        // The sort is stable, so lessons with equal order keep their list order; orders 3, 1, 3
        // become 1, 3, 3 with the two 3s in their original sequence.
        Collections.sort(out, Comparator.comparingInt(LocalLesson::getOrder));
        return out;
    }

    public LessonInfo getLessonInfo(String lessonId, String moduleId) {
        Module module = getModule(moduleId);
        // Null when the module is unknown; otherwise whatever the Module returns for that lesson
        // id.
        return module != null ? module.getLessonInfo(lessonId) : null;
    }

    public Module getModule(String moduleId) {
        for (Module module : modules()) {
            if (same(module.getModuleId(), moduleId)) {
                return module;
            }
        }
        return null;
    }

    public Module getModuleFromId(String moduleId) {
        return getModule(moduleId);
    }

    public String getModuleType(String moduleId) {
        Module module = getModule(moduleId);
        // An unknown module or one without a type gives an empty string, never null.
        return module != null && module.getType() != null ? module.getType() : "";
    }

    public List<Module> getModulesFromThemeId(String themeId) {
        List<Module> out = new ArrayList<>();
        for (Module module : modules()) {
            if (same(module.getThemeId(), themeId)) {
                out.add(module);
            }
        }
        return out;
    }

    public List<Module> getModulesFromTopicId(String topicId) {
        List<Module> out = new ArrayList<>();
        for (Module module : modules()) {
            if (same(module.getTopicId(), topicId)) {
                out.add(module);
            }
        }
        return out;
    }

    public ArrayList<String> getModuleIdsFromTopicTag(String tag) {
        ArrayList<String> out = new ArrayList<>();
        for (Topic topic : topics()) {
            // A topic matches when its tag list holds the tag exactly; module ids are appended
            // topic by topic in the topics' order.
            if (topic.getTags() != null && topic.getTags().contains(tag)) {
                for (Module module : getModulesFromTopicId(topic.getTopicId())) {
                    out.add(module.getModuleId());
                }
            }
        }
        return out;
    }

    public Theme getTheme(String themeId) {
        for (Theme theme : themes()) {
            if (same(theme.getThemeId(), themeId)) {
                return theme;
            }
        }
        return null;
    }

    public List<Module> getModules() {
        return modules();
    }

    public List<Topic> getTopics() {
        return topics();
    }

    public List<Theme> getThemes() {
        return themes();
    }

    public Theme getThemeFromId(String themeId) {
        return getTheme(themeId);
    }

    /**
     * Null when either the module or its theme is missing.
     */
    public Theme getThemeFromModuleId(String moduleId) {
        Module module = getModule(moduleId);
        return module != null ? getTheme(module.getThemeId()) : null;
    }

    public Topic getTopic(String topicId) {
        for (Topic topic : topics()) {
            if (same(topic.getTopicId(), topicId)) {
                return topic;
            }
        }
        return null;
    }

    public Topic getTopicFromId(String topicId) {
        return getTopic(topicId);
    }

    public Topic getTopicByModule(String moduleId) {
        Module module = getModule(moduleId);
        return module != null ? getTopic(module.getTopicId()) : null;
    }

    public String getThemeIdFromModuleId(String moduleId) {
        Module module = getModule(moduleId);
        return module != null ? module.getThemeId() : null;
    }

    /**
     * True only when the contents list the module; local lessons alone do not make it available.
     */
    public boolean isModuleAvailable(String moduleId) {
        return getModule(moduleId) != null;
    }

    /** True when every lesson of the given modules has been played. */
    public boolean isAllLessonPlayed(List<Module> modules) {
        // A null or empty list gives false even though both counts would be 0; for two modules
        // with 3 and 2 lessons, all 5 must be played.
        return modules != null && !modules.isEmpty() && getLessonFinishedCount(modules) == getLessonCount(modules);
    }

    /** The next playable lesson among the theme's modules, in module order. */
    public LocalLesson returnNextPlayableLessonInTheme(String themeId) {
        for (Module module : getModulesFromThemeId(themeId)) {
            LocalLesson next = returnNextPlayableLessonInModule(module.getModuleId());
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    public String getTopicIdFromModuleId(String moduleId) {
        Module module = getModule(moduleId);
        return module != null ? module.getTopicId() : null;
    }

    /** How many lessons of the topic's modules have been played. */
    public int getLessonsPlayedCountInTopic(String topicId) {
        int count = 0;
        for (LocalLesson lesson : lessons) {
            // Each played lesson costs a scan of the modules to find its topic, and lessons whose
            // module is unknown never count.
            if (lesson.isPlayed() && same(getTopicIdFromModuleId(lesson.getModuleId()), topicId)) {
                count++;
            }
        }
        return count;
    }

    public int getLessonCount(List<Module> modules) {
        int count = 0;
        for (Module module : modules) {
            // Counts lessons through getModuleLessons, so a module with no local lessons adds 0.
            count += getModuleLessons(module.getModuleId()).size();
        }
        return count;
    }

    public List<Category> getCategories() {
        return contents != null && contents.getCategories() != null ? contents.getCategories() : Collections.emptyList();
    }

    public Category getCategoryById(int categoryId) {
        for (Category category : getCategories()) {
            // Categories match by int id, and the first one with that id wins.
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    public int getLessonFinishedCount(Module module) {
        return getLessonFinishedCount(Collections.singletonList(module));
    }

    public int getLessonFinishedCount(List<Module> modules) {
        int count = 0;
        for (Module module : modules) {
            for (LocalLesson lesson : getModuleLessons(module.getModuleId())) {
                if (lesson.isPlayed()) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getLessonFinishedCount() {
        int count = 0;
        for (LocalLesson lesson : lessons) {
            if (lesson.isPlayed()) {
                count++;
            }
        }
        return count;
    }

    public float getTotalLessonScore() {
        float total = 0;
        for (LocalLesson lesson : lessons) {
            if (lesson.isPlayed()) {
                // Only played lessons add their score; unplayed ones add nothing whatever score
                // they carry.
                total += lesson.getLessonScore();
            }
        }
        return total;
    }

    /**
     * A module with no local lessons also counts as having none played.
     */
    public boolean isNoLessonPlayedOnModule(String moduleId) {
        for (LocalLesson lesson : getModuleLessons(moduleId)) {
            if (lesson.isPlayed()) {
                return false;
            }
        }
        return true;
    }

    /** True when every lesson of the module but one has been played, so the next one finishes it. */
    public boolean isLastLessonPlayedOnModule(String moduleId) {
        List<LocalLesson> moduleLessons = getModuleLessons(moduleId);
        int notPlayed = 0;
        for (LocalLesson lesson : moduleLessons) {
            if (!lesson.isPlayed()) {
                notPlayed++;
            }
        }
        // For 5 lessons with 4 played, notPlayed is 1 and the result is true; with all 5 played it
        // is 0 and also true, while an empty module gives false.
        return !moduleLessons.isEmpty() && notPlayed <= 1;
    }

    public void onLessonFinished(String moduleId, String lessonId, int gameScore, float lessonScore,
                                 float nativeScore, int timeSpent, Integer stars) {
        // A lesson not found by the pair is ignored without error.
        LocalLesson lesson = getLesson(moduleId, lessonId);
        if (lesson != null) {
            lesson.onFinished(gameScore, lessonScore, nativeScore, timeSpent, stars);
        }
    }

    /**
     * Records a finished play of the lesson and saves the lessons to the content preferences. The
     * lesson folder and where the play was started from (planet, day-0 initiative, coach) are
     * tracked by the game's own trackers, so the lesson does not keep them.
     */
    public void onLessonFinished(String resourcePath, String moduleId, String lessonId, int gameScore, float lessonScore,
                                 float nativeScore, int timeSpent, Integer stars, boolean fromPlanet,
                                 boolean fromInitiative, boolean fromCoach) {
        onLessonFinished(moduleId, lessonId, gameScore, lessonScore, nativeScore, timeSpent, stars);
        // Saving follows the in-memory update and writes the whole lesson list; with no Preference
        // bound in GlobalContext the update stays in memory only.
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs != null) {
            prefs.getContentPrefs().saveLocalLessons(getAllLessons());
        }
    }

    /** The first unlocked, unplayed lesson of the module, in lesson order. */
    public LocalLesson returnNextPlayableLessonInModule(String moduleId) {
        for (LocalLesson lesson : getModuleLessons(moduleId)) {
            // Locked lessons are skipped, so a module whose remaining lessons are all locked
            // yields null.
            if (lesson.isUnlocked() && !lesson.isPlayed()) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * The next playable lesson of the module; when the module has none, the next one in the other
     * modules of the same theme, then in any module.
     */
    public LocalLesson returnNextPlayableLesson(String moduleId) {
        LocalLesson next = returnNextPlayableLessonInModule(moduleId);
        if (next != null) {
            return next;
        }
        // The theme pass checks the starting module again, which finds nothing new; an unknown
        // module skips straight to the scan of all modules.
        Module module = getModule(moduleId);
        if (module != null) {
            for (Module other : getModulesFromThemeId(module.getThemeId())) {
                next = returnNextPlayableLessonInModule(other.getModuleId());
                if (next != null) {
                    return next;
                }
            }
        }
        // Last resort in the contents' module order; null means no unlocked, unplayed lesson
        // exists anywhere.
        for (Module other : modules()) {
            next = returnNextPlayableLessonInModule(other.getModuleId());
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The first locked lesson, in module and lesson order, with its module. */
    public LessonModuleMap getNextClaimableLessonModuleMap() {
        // Locked lessons of modules missing from the contents are never offered; null means every
        // lesson of the known modules is unlocked.
        for (Module module : modules()) {
            for (LocalLesson lesson : getModuleLessons(module.getModuleId())) {
                if (!lesson.isUnlocked()) {
                    return new LessonModuleMap(lesson, module);
                }
            }
        }
        return null;
    }

    public boolean isGameTypeEnabled(GameType gameType, Object lessonType, boolean includeLocked) {
        // True for any non-null game type, whatever lessonType and includeLocked are.
        return gameType != null;
    }

    public boolean isGoldHintUsed(String moduleId) {
        return goldHintModules.contains(moduleId);
    }

    public boolean isSilverHintUsed(String moduleId) {
        return silverHintModules.contains(moduleId);
    }

    /**
     * An immutable pair of a lesson and its module, as returned by
     * getNextClaimableLessonModuleMap.
     */
    public static class LessonModuleMap {
        private final LocalLesson localLesson;
        private final Module module;

        public LessonModuleMap(LocalLesson localLesson, Module module) {
            this.localLesson = localLesson;
            this.module = module;
        }

        public LocalLesson getLocalLesson() {
            return localLesson;
        }

        public Module getModule() {
            return module;
        }
    }
}
