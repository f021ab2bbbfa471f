/*
 * Pairs every lesson info of the stored contents with a local lesson and binds the result for the
 * app. The preference is taken from GlobalContext, and its content prefs supply both the contents
 * and the saved lessons. Lessons are walked module by module in the contents' order. The list is
 * stored back when asked or when a lesson was made, then bound, and only after that is the
 * callback told.
 */
package us.brinonex.elsa.content.holder;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.ContentPrefs;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;

/**
 * Builds the ContentHolder from the stored contents and local lessons and binds it in
 * GlobalContext. Lessons the device has not stored yet are made from the contents' lesson infos.
 */
public class ContentLoader {

    /**
     * Same as the no-argument bindContentsGlobally: there is no callback, and lessons are stored
     * only if one had to be made.
     */
    public static void load() {
        bindContentsGlobally(null, false);
    }

    public static void bindContentsGlobally() {
        bindContentsGlobally(null, false);
    }

    public static void bindContentsGlobally(SuccessFailureCallback callback) {
        bindContentsGlobally(callback, false);
    }

    /**
     * With saveLessons the local lessons, including those just made, are stored back at once.
     */
    public static void bindContentsGlobally(SuccessFailureCallback callback, boolean saveLessons) {
        // A missing preference, content prefs, contents or module list ends in onFailure without
        // binding, so an earlier holder stays bound.
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        ContentPrefs contentPrefs = preference != null ? preference.getContentPrefs() : null;
        ElsaContents contents = contentPrefs != null ? contentPrefs.getAppContents() : null;
        if (contents == null || contents.getModules() == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        List<LocalLesson> saved = contentPrefs.getSavedLocalLessons();
        List<LocalLesson> lessons = new ArrayList<>();
        boolean added = false;
        for (Module module : contents.getModules()) {
            if (module.getLessons() == null) {
                continue;
            }
            for (LessonInfo info : module.getLessons()) {
                // Matched on the module id and lesson id together. A saved match is reused as it
                // is, keeping its stars and scores, and is not rebuilt from this info.
                LocalLesson lesson = find(saved, module.getModuleId(), info.getLessonId());
                if (lesson == null) {
                    lesson = new LocalLesson(module.getModuleId(), info.getSubmoduleId(), info.getLessonId(),
                            info.getGameType(), info.getOrder(), info.getDifficultyLevel(), info.getName(),
                            info.getTitle(), info.getAccess(), info.getResourcePath(), info.getDownloadLink(),
                            info.isUnlocked(), info.getUpdated(), info.getDownloadJsonLink(), info.getDescription(),
                            info.getNameI18n(), info.getTitleI18n(), info.getDescriptionI18n(), info.getId(),
                            info.getReferenceScore());
                    added = true;
                }
                lessons.add(lesson);
            }
        }

        // Example: three infos with two saved matches make one new lesson, so all three are
        // stored. Saved lessons that no info matches are not in the list, so any save drops them.
        if (saveLessons || added) {
            contentPrefs.saveLocalLessons(lessons);
        }
        GlobalContext.bind(GlobalContext.CONTENT_HOLDER, new ContentHolder(contents, lessons));
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Returns the first saved lesson matching both ids; a null list, null entry or null id never
     * matches.
     */
    private static LocalLesson find(List<LocalLesson> lessons, String moduleId, String lessonId) {
        if (lessons == null) {
            return null;
        }
        for (LocalLesson lesson : lessons) {
            if (lesson != null && moduleId != null && moduleId.equals(lesson.getModuleId())
                    && lessonId != null && lessonId.equals(lesson.getLessonId())) {
                return lesson;
            }
        }
        return null;
    }
}
