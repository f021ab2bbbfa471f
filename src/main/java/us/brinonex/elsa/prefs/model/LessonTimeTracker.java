/*
 * Immutable record of one lesson's play time for one user on one day: the lesson and module ids,
 * the resource path, the last play time in milliseconds, a day string, the duration and the number
 * of plays. All fields are final, so an update means building a new instance.
 */
package us.brinonex.elsa.prefs.model;

/**
 * Time a user spent on one lesson on its last day played, and in how many sessions.
 */
public class LessonTimeTracker {
    private final String lessonId;
    private final String lessonResourcePath;
    private final long lastPlayedTimeMillis;
    private final String moduleId;
    private final String dayPracticed;
    private final String userId;
    /**
     * Both counters are plain ints stored without checks, so zero or negative values are kept as
     * given.
     */
    private final int duration;
    private final int playedCount;

    public LessonTimeTracker(String lessonId, String lessonResourcePath, long lastPlayedTimeMillis, String moduleId,
                             String dayPracticed, String userId, int duration, int playedCount) {
        this.lessonId = lessonId;
        this.lessonResourcePath = lessonResourcePath;
        this.lastPlayedTimeMillis = lastPlayedTimeMillis;
        this.moduleId = moduleId;
        this.dayPracticed = dayPracticed;
        this.userId = userId;
        this.duration = duration;
        this.playedCount = playedCount;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getLessonResourcePath() {
        return lessonResourcePath;
    }

    public long getLastPlayedTimeMillis() {
        return lastPlayedTimeMillis;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDayPracticed() {
        return dayPracticed;
    }

    public String getUserId() {
        return userId;
    }

    public int getDuration() {
        return duration;
    }

    public int getPlayedCount() {
        return playedCount;
    }
}
