package us.brinonex.elsa.screens.helper;

import java.io.File;

import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LocalLesson;

public class LessonsDownloadHandler {

    /**
     * A lesson counts as fully downloaded when its lesson.json exists. Both download modes are
     * expected to produce that file.
     */
    public boolean isLessonDownloadedFully(LocalLesson lesson) {
        String path1 = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lesson.getResourcePath() + "/" + "lesson.json";
        File file = new File(path1);
        return file.exists();
    }

    public LessonInfo getLessonInfo(us.brinonex.elsa.api.content.server.model.Module module, String lessonId) {
        if (module == null) {
            return null;
        }

        // Returns the first lesson whose id equals lessonId (case-sensitive), or null if none
        // matches.
        for (LessonInfo dbLessonInfo : module.getLessons()) {
            if (dbLessonInfo.getLessonId().equals(lessonId)) {
                return dbLessonInfo;
            }
        }

        return null;
    }
}
