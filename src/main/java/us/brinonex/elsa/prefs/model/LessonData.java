/*
 * Immutable triple of module id, lesson id and url. Nothing checks the values, so any of them may
 * be null or empty as passed in.
 */
package us.brinonex.elsa.prefs.model;

/**
 * One lesson finished in a practice session: its module, lesson id and resource url.
 */
public class LessonData {
    private final String moduleId;
    private final String lessonId;
    private final String url;

    public LessonData(String moduleId, String lessonId, String url) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.url = url;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getUrl() {
        return url;
    }
}
