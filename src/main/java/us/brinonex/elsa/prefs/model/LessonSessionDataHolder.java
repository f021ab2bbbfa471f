package us.brinonex.elsa.prefs.model;

import java.util.List;

/**
 * Holds the lessons of one session under its token; the list is stored as given, not copied.
 */
public class LessonSessionDataHolder {
    private final String sessionToken;
    private final List<LessonData> lessonData;
    private boolean sessionFinished;

    public LessonSessionDataHolder(String sessionToken, List<LessonData> lessonData) {
        this.sessionToken = sessionToken;
        this.lessonData = lessonData;
        // Every session starts unfinished; only the setter marks it done.
        this.sessionFinished = false;
    }

    public List<LessonData> getLessonData() {
        return lessonData;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isSessionFinished() {
        return sessionFinished;
    }

    public void setSessionFinished(boolean sessionFinished) {
        this.sessionFinished = sessionFinished;
    }
}
