package us.brinonex.elsa.prefs.helper;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.LessonTimeTracker;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Keeps per-lesson download and play records in Preference so downloaded files can be deleted 24
 * hours after the last recorded time.
 */
public class LessonTracker {

    public static void onLessonDownloaded(LessonInfo lo) {
        if (lo != null) {
            saveLessonTracker(lo.getLessonId(), lo.getResourcePath(), System.currentTimeMillis(), "", "", 0);
        }
    }

    public static void onLessonDownloaded(String lessonId, String moduleId) {
        saveLessonTracker(lessonId, moduleId + "/" + lessonId, System.currentTimeMillis(), moduleId, "", 0);
    }

    public static void onKaraokeModuleDownloaded(String id, String path) {
        if (StringUtils.isNullOrEmpty(id)) {
            return;
        }
        // The time is set 86400000 ms (24 hours) ahead, so removeOldLessons keeps a karaoke
        // download about 48 hours instead of 24.
        long nextDayMillis = System.currentTimeMillis() + 86400000L;
        String actualSessionDate = DateUtils.getYMDNonSeparatedFormat(nextDayMillis);
        // For karaoke the game type goes in the module id slot; removeOldLessons checks it to
        // build the file path.
        saveLessonTracker(id, path, nextDayMillis, GameType.KARAOKE.getGameType(), actualSessionDate, 0);
    }

    public static void onLessonFinished(LocalLesson lesson, int duration) {
        if (lesson != null) {
            saveLessonTracker(lesson.getLessonId(), lesson.getResourcePath(), System.currentTimeMillis(), lesson.getModuleId(), DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis()), duration);
        }
    }

    public static boolean onLessonFinished(String lessonId, String moduleId, String resourcePath, int duration) {
        return saveLessonTracker(lessonId, resourcePath, System.currentTimeMillis(), moduleId, DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis()), duration);
    }

    /*
     * Save (/updates existing) lesson tracker with lessonId and Game Duration.
     * Duration and sessions count only add up for the same user on the same day.
     * Returns whether a tracker for the lesson already existed.
     */
    private static boolean saveLessonTracker(String lessonId, String lessonResourcePath, long currentTimeMillis, String moduleId, String actualSessionDate, int gameDuration) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs == null) {
            return false;
        }

        // An empty user id never matches in isSameUserId, so signed-out play never adds onto an
        // earlier record.
        String userId = "";
        if (prefs.getUserProfile() != null) {
            userId = prefs.getUserProfile().getUserId();
        }

        List<LessonTimeTracker> lessonTrackerList = GlobalContext.get(GlobalContext.PREFS).getLessonsTracker();

        if (lessonTrackerList == null) {
            lessonTrackerList = new ArrayList<>();
        }

        int index = findLessonTrackerIndex(lessonId, lessonResourcePath, lessonTrackerList);
        boolean exist = index != -1;

        // A zero duration, as on download, counts no session and resets any earlier total.
        int sessionsCount = gameDuration == 0 ? 0 : 1;

        if (exist) {
            LessonTimeTracker lt = lessonTrackerList.get(index);

            // Totals add up only when the old record has a nonzero duration, the same user and the
            // same calendar day. For example 120 s already played today plus 60 s gives 180 s and
            // a count of old plus one; otherwise the record restarts with this play alone.
            if (lt != null &&
                    lt.getDuration() != 0 &&
                    isSameUserId(userId, lt.getUserId()) &&
                    DateUtils.isSameDay(currentTimeMillis, lt.getLastPlayedTimeMillis())) {
                gameDuration = gameDuration + lt.getDuration();
                sessionsCount = lt.getPlayedCount() + 1;
            }

        }

        LessonTimeTracker lessonTimeTracker;
        if (StringUtils.isNullOrEmpty(userId)) {
            // The record is fully replaced, so the last played time moves to now and restarts the
            // 24-hour expiry.
            lessonTimeTracker = new LessonTimeTracker(lessonId, lessonResourcePath, currentTimeMillis, moduleId,actualSessionDate,"",gameDuration,sessionsCount);
        } else {
            lessonTimeTracker = new LessonTimeTracker(lessonId, lessonResourcePath, currentTimeMillis, moduleId,actualSessionDate,userId,gameDuration,sessionsCount);
        }

        if (index == -1) {
            lessonTrackerList.add(lessonTimeTracker);
        } else {
            lessonTrackerList.set(index, lessonTimeTracker);
        }

        prefs.updateLessonsTracker(lessonTrackerList);
        // Reports whether a record for this lesson and path existed before, not whether anything
        // was added.
        return exist;
    }

    private static boolean isSameUserId(String currentUserID, String userId) {
        return !StringUtils.isNullOrEmpty(currentUserID) &&
               !StringUtils.isNullOrEmpty(userId) &&
               currentUserID.equalsIgnoreCase(userId);
    }

    private static int findLessonTrackerIndex(String lessonId, String lessonResourcePath, List<LessonTimeTracker> lessonTimeList) {
        for (LessonTimeTracker lessonTracker : lessonTimeList) {
            // Matches lessonId and resource path ignoring case; a null lessonId or path throws
            // here.
            if (lessonId.equalsIgnoreCase(lessonTracker.getLessonId()) &&
                    lessonResourcePath.equalsIgnoreCase(lessonTracker.getLessonResourcePath())) {
                return lessonTimeList.indexOf(lessonTracker);
            }
        }
        return -1;
    }

    public static void removeOldLessons() {

        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        if (prefs == null) {
            return;
        }

        List<LessonTimeTracker> lesssonTrackersList = GlobalContext.get(GlobalContext.PREFS).getLessonsTracker();

        if (lesssonTrackersList == null || lesssonTrackersList.isEmpty()) {
            return;
        }

        List<LessonTimeTracker> oldLessonTrackerList = new ArrayList<>();
        // After 24 hours, delete all downloaded lessons
        for (LessonTimeTracker lessonTimeTracker : lesssonTrackersList) {
            long lastPlayedDateMillis = lessonTimeTracker.getLastPlayedTimeMillis();
            int hoursExpired = DateUtils.getHoursExpired(lastPlayedDateMillis);
            if (hoursExpired >= 24) {
                oldLessonTrackerList.add(lessonTimeTracker);
                String lessonPath;
                if (!StringUtils.isNullOrEmpty(lessonTimeTracker.getLessonResourcePath())) {
                    // Karaoke records store a full base path and need the id appended; other
                    // lessons sit under the modules directory at their resource path.
                    if (StringUtils.equals(lessonTimeTracker.getModuleId(), GameType.KARAOKE.getGameType())) {
                        lessonPath = lessonTimeTracker.getLessonResourcePath() + "/" + lessonTimeTracker.getLessonId();
                    } else {
                        lessonPath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lessonTimeTracker.getLessonResourcePath();
                    }

                    FileUtils.clearDirectory(lessonPath);
                }
            }
        }

        if (!oldLessonTrackerList.isEmpty()) {
            // Expired records are dropped even when no path is stored and no file was cleared.
            lesssonTrackersList.removeAll(oldLessonTrackerList);
            oldLessonTrackerList.clear();
        }

        GlobalContext.get(GlobalContext.PREFS).updateLessonsTracker(lesssonTrackersList);
    }
}
