package us.brinonex.elsa.screens.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.Statistics;
import us.brinonex.elsa.api.user.server.model.receive.StatisticsResult;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.LessonTimeTracker;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Builds today's and the last seven days' practice figures from two sources: lessons tracked on
 * this device and daily statistics cached from the server. For today it reports the larger of the
 * two.
 */
public class DayStatsHandler {
    private int practicedSeconds = 0;
    private int playedLessonCount = 0;
    private final List<LocalLesson> localPlayedLessons;

    public DayStatsHandler() {
        localPlayedLessons = loadLocalPlayedLessons();
    }

    /**
     * Fills practicedSeconds and playedLessonCount as a side effect and returns only today's
     * lessons that resolve through the content holder. It runs once from the constructor, so the
     * counters are a snapshot taken when the handler was built.
     */
    private List<LocalLesson> loadLocalPlayedLessons() {
        List<LocalLesson> todaysTrackedLessons = new ArrayList<>();

        // Resets both counters so a second call cannot add to an earlier total.
        practicedSeconds = playedLessonCount = 0;

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        List<LessonTimeTracker> trackedLessons = (preference != null ? preference.getLessonsTracker() : null);

        if (ListUtils.isNullOrEmpty(trackedLessons)) {
            return todaysTrackedLessons;
        }

        // Get today's day with non separated format yyyyMMdd
        String today = DateUtils.getYMDNonSeparatedFormat(System.currentTimeMillis());
        // An empty user id never matches below, because trackers with an empty user id are
        // rejected first. With no profile, nothing is counted.
        String userId = (preference.getUserProfile() != null ? preference.getUserProfile().getUserId() : "");
        userId = (StringUtils.isNullOrEmpty(userId) ? "" : userId);

        for (LessonTimeTracker timeTracker : trackedLessons) {
            // Get only the lesson that played just today
            String day = timeTracker.getDayPracticed();
            // Both sides are yyyyMMdd strings for the device's current day, so a lesson played
            // just before midnight belongs to the day before.
            boolean isTodayLesson = !StringUtils.isNullOrEmpty(day) && today.equalsIgnoreCase(day);
            boolean isSameUser = !StringUtils.isNullOrEmpty(timeTracker.getUserId()) && timeTracker.getUserId().equalsIgnoreCase(userId);

            if (isTodayLesson && isSameUser) {
                // NOTE: If module id is onboarding module, don't use content holder
                if (!StringUtils.isNullOrEmpty(timeTracker.getModuleId()) &&
                        timeTracker.getModuleId().equalsIgnoreCase(LessonModule.ONBOARDING.getModule())) {
                    // Onboarding lessons always count once, whatever their played count, and are
                    // not added to the returned list, so they do not affect getNativeSpeaker.
                    playedLessonCount += 1;
                    practicedSeconds += timeTracker.getDuration();
                    continue;
                }

                if (contentHolder != null) {
                    LocalLesson localLesson = contentHolder.getLessonFromId(timeTracker.getModuleId(), timeTracker.getLessonId());

                    if (localLesson != null) {
                        // A played count of zero or less still counts as one play. A tracker whose
                        // lesson is not found in the content holder adds nothing, not even its
                        // seconds.
                        playedLessonCount += (timeTracker.getPlayedCount() > 0 ? timeTracker.getPlayedCount() : 1);
                        practicedSeconds += timeTracker.getDuration();
                        todaysTrackedLessons.add(localLesson);
                    }
                }
            }
        }

        return todaysTrackedLessons;
    }

    /**
     * Asynchronous. The cached statistics change only after a successful response with a body, so
     * calls made before then read the previous cache. A failure leaves the cache as it was.
     */
    public void fetchDailyStatistics() {
        Call<StatisticsResult> dailyStatistics = UserServerClientConfig.getUserServerInterface().getStatistics();
        dailyStatistics.enqueue(new CustomCallback<StatisticsResult>() {
            @Override
            public void response(Call<StatisticsResult> call, Response<StatisticsResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Preference preference = GlobalContext.get(GlobalContext.PREFS);
                    if (preference != null) {
                        preference.updateStatisticsResult(response.body());
                    }
                }
            }

            @Override
            public void failure(Call<StatisticsResult> call, Throwable t) {
                // Do nothing
            }
        });
    }

    /**
     * Returns seven entries ordered from the oldest day to today, keyed by readable day. An absent
     * Preference gives an empty map. Two days with the same readable string would share one key,
     * leaving fewer than seven entries.
     */
    public Map<String, Integer> getLessonCountForLastSevenDays () {
        Map<String, Integer> lessonCountMap = new LinkedHashMap<>();

        long currentTime = System.currentTimeMillis();
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        StatisticsResult statisticsResult = (preference != null ? preference.getStatisctics() : null);
        List<Statistics> dailyStatistics = (statisticsResult != null ? statisticsResult.getStatistics() : null);

        if (preference != null) {
            for (int i = 6; i >= 0; i--) {
                // Steps back in fixed 24-hour intervals from now. For example, i = 6 is
                // 518,400,000 ms earlier. Across a daylight-saving change this can land on the
                // wrong calendar day.
                long day = (currentTime - i * 86400000L);
                Statistics statistics = getStatisticsForDay(dailyStatistics, day);
                String dayString = DateUtils.getReadableDayFormat(day);
                int totalFinishedLesson = 0;

                if (i == 0) {
                    // If the day is TODAY, then get the number of actual lesson played by user using time tracker
                    totalFinishedLesson = getLessonsFinishedToday();
                } else {
                    totalFinishedLesson = (statistics != null ? statistics.getLessonsDone() : 0);
                }

                lessonCountMap.put(dayString, totalFinishedLesson);
            }
        }

        return lessonCountMap;
    }

    /**
     * Same seven-day window as getLessonCountForLastSevenDays, oldest first. Past days use server
     * statistics only, while today takes the higher of the tracker and server figures.
     */
    public List<DayStatistic> getStatisticForLastSevenDays() {
        List<DayStatistic> dayStatisticList = new ArrayList<>();

        long currentTime = System.currentTimeMillis();
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        StatisticsResult statisticsResult = (preference != null ? preference.getStatisctics() : null);
        List<Statistics> dailyStatistics = (statisticsResult != null ? statisticsResult.getStatistics() : null);

        if (preference != null) {
            for (int i = 6; i >= 0; i--) {
                long day = (currentTime - i * 86400000L);
                Statistics statistics = getStatisticsForDay(dailyStatistics, day);

                String dayString = DateUtils.getReadableDayFormat(day);
                int totalFinishedLesson = (i == 0 ? getLessonsFinishedToday() : (statistics != null ? statistics.getLessonsDone() : 0));
                int minutes = 0;

                if (i == 0) {
                    minutes = getPracticedMinutes();
                } else {
                    // Integer division truncates, so 119 seconds show as 1 minute.
                    minutes = (statistics != null && statistics.getSecondsSpent() > 0 ? statistics.getSecondsSpent() / 60 : 0);
                }

                dayStatisticList.add(new DayStatistic(dayString, minutes, totalFinishedLesson));
            }
        }

        return dayStatisticList;
    }

    private int getLessonsDoneFromStatistics() {
        Statistics statistics = getTodayStatistics();
        return (statistics != null ? statistics.getLessonsDone() : 0);
    }

    private Statistics getTodayStatistics() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference != null) {
            StatisticsResult statisticsResult = preference.getStatisctics();
            List<Statistics> dailyStatistics = (statisticsResult != null ? statisticsResult.getStatistics() : null);
            return getStatisticsForDay(dailyStatistics, System.currentTimeMillis());
        }

        return null;
    }

    /**
     * Returns the first entry whose day matches the yyyyMMdd form of the given time. A null or
     * empty list, or no match, gives null.
     */
    private Statistics getStatisticsForDay(List<Statistics> dailyStatistics, long day) {
        if (ListUtils.isNullOrEmpty(dailyStatistics)) {
            return null;
        }

        for (Statistics statistics : dailyStatistics) {
            if (!StringUtils.isNullOrEmpty(statistics.getDay()) && statistics.getDay().equalsIgnoreCase(DateUtils.getYMDNonSeparatedFormat(day))) {
                return statistics;
            }
        }

        return null;
    }

    /**
     * Takes the maximum rather than the sum, so a lesson seen both locally and on the server is
     * not counted twice.
     */
    public int getLessonsFinishedToday() {
        // Get number of lesson finished today from the statistics of current day
        int lessonFinished = getLessonsDoneFromStatistics();

        // Get number of lesson finished today from time tracker class
        return (playedLessonCount > lessonFinished ? playedLessonCount : lessonFinished);
    }

    /**
     * Each source is converted to whole minutes before comparing. For example, 150 tracked seconds
     * give 2 minutes, and against 90 server seconds (1 minute) the result is 2.
     */
    public int getPracticedMinutes() {
        int practiceMinFromTrackedTime = (practicedSeconds > 0 ? practicedSeconds / 60 : 0);

        int practiceMinutesFromStatistics = 0;
        Statistics statistics = getTodayStatistics();
        if (statistics != null) {
            int stats = statistics.getSecondsSpent();
            practiceMinutesFromStatistics = ((stats > 0) ? stats / 60 : 0);
        }

        return (practiceMinFromTrackedTime > practiceMinutesFromStatistics ? practiceMinFromTrackedTime : practiceMinutesFromStatistics);
    }

    public List<LocalLesson> getLocalPlayedLessons() {
        return localPlayedLessons;
    }

    /**
     * Averages the native score over today's resolved lessons. An empty list gives 0 instead of
     * dividing by zero.
     */
    public float getNativeSpeaker() {
        int total = localPlayedLessons.size();
        float nativeSpeakerScore = 0;
        for (LocalLesson localLesson : localPlayedLessons) {
            nativeSpeakerScore += localLesson.getNativeScore();
        }

        return (total != 0 ? nativeSpeakerScore / total : 0);
    }

    public class DayStatistic {
        public final String day;
        public final int minutesPracticed;
        public final int lessonsCompleted;

        DayStatistic(String day, int minutesPracticed, int lessonsCompleted) {
            this.day = day;
            this.minutesPracticed = minutesPracticed;
            this.lessonsCompleted = lessonsCompleted;
        }
    }

}
