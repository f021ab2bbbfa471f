package us.brinonex.elsa.screens.home.fragment.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper;
import us.brinonex.elsa.screens.game.result.LessonListAdapter;
import us.brinonex.elsa.screens.helper.DailyGoalHelper;
import us.brinonex.elsa.screens.helper.DayStatsHandler;
import us.brinonex.elsa.screens.helper.HomeScreenHelper;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Shows today's lesson and minute progress, rings for the last seven days, a summary line, the
 * native-speaker score, the lessons played today and a shortcut to the next suggested lesson.
 */
public class TodayFragment extends Fragment {
    private ScreenBase activity;
    private LinearLayout summaryView;
    private TextView summary;
    private TextView nativeSpeakerScore;

    //Header, Lessons Finished Today
    private CircularProgressBarRoundedCorners lessonsProgress;
    private TextView lessonsCount;

    //Header, Practiced Minutes
    private CircularProgressBarRoundedCorners minutesProgress;
    private TextView minutesCount;
    private TextView lessonsFinishedTodayTitle;

    //Body
    private NonScrollListView lessonsList;
    private RelativeLayout nextLessonLayout;
    private TextView moduleTitle;
    private TextView lessonName;

    //Score for the last 7 days
    private CircularProgressBarRoundedCorners sundayLessonsProgress;
    private CircularProgressBarRoundedCorners mondayLessonsProgress;
    private CircularProgressBarRoundedCorners tuesdayLessonsProgress;
    private CircularProgressBarRoundedCorners wednesdayLessonsProgress;
    private CircularProgressBarRoundedCorners thursdayLessonsProgress;
    private CircularProgressBarRoundedCorners fridayLessonsProgress;
    private CircularProgressBarRoundedCorners saturdayLessonsProgress;
    private CircularProgressBarRoundedCorners saturdayMinutesProgress;
    private CircularProgressBarRoundedCorners sundayMinutesProgress;
    private CircularProgressBarRoundedCorners mondayMinutesProgress;
    private CircularProgressBarRoundedCorners tuesdayMinutesProgress;
    private CircularProgressBarRoundedCorners wednesdayMinutesProgress;
    private CircularProgressBarRoundedCorners thursdayMinutesProgress;
    private CircularProgressBarRoundedCorners fridayMinutesProgress;
    private TextView sundayScore;
    private TextView mondayScore;
    private TextView tuesdayScore;
    private TextView wednesdayScore;
    private TextView thursdayScore;
    private TextView fridayScore;
    private TextView saturdayScore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everything below renders only when the host is a ScreenBase. Both populateData and the
        // style helpers return early while this is null.
        activity = (ScreenBase) getActivity();
        bindViews(view);
    }

    /**
     * Every view field must be assigned here before populateData runs, because populateData
     * dereferences them without null checks.
     */
    private void bindViews(View view) {
        //Bind score for the last 7 days
        saturdayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_saturday);
        sundayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_sunday);
        mondayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_monday);
        tuesdayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_tuesday);
        wednesdayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_wednesday);
        thursdayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_thursday);
        fridayLessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_circular_progressbar_friday);

        saturdayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_saturday);
        sundayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_sunday);
        mondayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_monday);
        tuesdayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_tuesday);
        wednesdayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_wednesday);
        thursdayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_thursday);
        fridayMinutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_circular_progressbar_friday);

        saturdayScore = (TextView) view.findViewById(R.id.score_progress_saturday);
        sundayScore = (TextView) view.findViewById(R.id.score_progress_sunday);
        mondayScore = (TextView) view.findViewById(R.id.score_progress_monday);
        tuesdayScore = (TextView) view.findViewById(R.id.score_progress_tuesday);
        wednesdayScore = (TextView) view.findViewById(R.id.score_progress_wednesday);
        thursdayScore = (TextView) view.findViewById(R.id.score_progress_thursday);
        fridayScore = (TextView) view.findViewById(R.id.score_progress_friday);

        //Bind summary text & score to native speaker
        summaryView = (LinearLayout) view.findViewById(R.id.summary_view);
        summary = (TextView) view.findViewById(R.id.summary);
        nativeSpeakerScore = (TextView) view.findViewById(R.id.native_speaker_score);

        //Bind Header, Lessons Finished Today
        lessonsProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.lessons_progressbar);
        lessonsCount = (TextView) view.findViewById(R.id.lessons_count);

        //Bind Header, Practiced Minutes
        minutesProgress = (CircularProgressBarRoundedCorners) view.findViewById(R.id.minutes_progressbar);
        minutesCount = (TextView) view.findViewById(R.id.minutes_count);
        lessonsFinishedTodayTitle = (TextView) view.findViewById(R.id.lessons_finished_today_title);

        //Bind Body
        lessonsList = (NonScrollListView) view.findViewById(R.id.lessons_list);
        nextLessonLayout = (RelativeLayout) view.findViewById(R.id.next_lesson_layout);
        moduleTitle = (TextView) view.findViewById(R.id.module_title);
        lessonName = (TextView) view.findViewById(R.id.lesson_name);

        populateData();
    }

    /**
     * Public so the screen can be refreshed after it is bound. It rebuilds the helper and rereads
     * all statistics on each call. It does nothing until onViewCreated has set the activity.
     */
    public void populateData() {
        if (activity == null) {
            return;
        }

        TodayHelper todayHelper = new TodayHelper(activity);

        // Only the seven weekly rings are styled here. The header rings are styled later, just
        // before their progress is set.
        styleLessonsProgress(saturdayLessonsProgress);
        styleLessonsProgress(sundayLessonsProgress);
        styleLessonsProgress(mondayLessonsProgress);
        styleLessonsProgress(tuesdayLessonsProgress);
        styleLessonsProgress(wednesdayLessonsProgress);
        styleLessonsProgress(thursdayLessonsProgress);
        styleLessonsProgress(fridayLessonsProgress);

        // Passing true gives the weekly minute rings the second background colour. The header
        // minutes ring passes false.
        styleMinutesProgress(true, saturdayMinutesProgress);
        styleMinutesProgress(true, sundayMinutesProgress);
        styleMinutesProgress(true, mondayMinutesProgress);
        styleMinutesProgress(true, tuesdayMinutesProgress);
        styleMinutesProgress(true, wednesdayMinutesProgress);
        styleMinutesProgress(true, thursdayMinutesProgress);
        styleMinutesProgress(true, fridayMinutesProgress);

        DayStatsHandler dayStatsHandler = new DayStatsHandler();
        List<DayStatsHandler.DayStatistic> dayStatisticList = dayStatsHandler.getStatisticForLastSevenDays();
        int lessonRate = PracticeLoopHelper.getDailyLimitRoundValue();
        int minuteRate = PracticeLoopHelper.getDailyMinutesLimitRoundValue();

        // Views are filled by position, not by weekday. The first statistic goes to the "saturday"
        // views, the second to "sunday", and so on, whatever day the statistic is for. Entries
        // past the seventh are ignored. If fewer than seven arrive, the remaining views keep their
        // previous state.
        if (!ListUtils.isNullOrEmpty(dayStatisticList)) {
            int currentDayNumber = 1;
            String currentDayString;
            for (DayStatsHandler.DayStatistic dayStatistic : dayStatisticList) {
                // The label is the first character of the day name. An empty or null day falls
                // back to 's'.
                currentDayString = String.valueOf(!StringUtils.isNullOrEmpty(dayStatistic.day) ? dayStatistic.day.charAt(0) : 's');
                switch (currentDayNumber) {
                    case 1:
                        saturdayScore.setText(currentDayString);
                        // Ring progress is count times the rate. For example, 3 lessons at a rate
                        // of 25 gives 75.
                        saturdayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        saturdayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 2:
                        sundayScore.setText(currentDayString);
                        sundayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        sundayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 3:
                        mondayScore.setText(currentDayString);
                        mondayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        mondayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 4:
                        tuesdayScore.setText(currentDayString);
                        tuesdayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        tuesdayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 5:
                        wednesdayScore.setText(currentDayString);
                        wednesdayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        wednesdayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 6:
                        thursdayScore.setText(currentDayString);
                        thursdayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        thursdayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                    case 7:
                        fridayScore.setText(currentDayString);
                        fridayLessonsProgress.setProgress(dayStatistic.lessonsCompleted * lessonRate);
                        fridayMinutesProgress.setProgress(dayStatistic.minutesPracticed * minuteRate);
                        break;
                }
                currentDayNumber += 1;
            }
        }

        String textMessage = "";
        TodayHelper.NextLesson nextLesson = todayHelper.findNextLesson();
        int lessonFinishToday = dayStatsHandler.getLessonsFinishedToday();
        PracticeLoopHelper.getPracticeLoop();
        int dailyGoal = new DailyGoalHelper().getDailyLesson();
        // With no remote or built-in content for the user's language, the message stays empty and
        // the summary is hidden.
        if (todayHelper.getProgressTodayContent() != null) {
            // Zero lessons: the message asks for the full daily goal. A configured string that is
            // empty falls back to the English text. All of these templates use the positional %1$s
            // placeholder.
            if (lessonFinishToday == 0) {
                //format to fill lesson number
                String finishLimitlessons = todayHelper.getProgressTodayContent().getFinishLimitLessons();
                textMessage = String.format((StringUtils.isNullOrEmpty(finishLimitlessons) ? "Complete %1$s lessons to achieve your daily goal!" : finishLimitlessons), dailyGoal);
            } else if (lessonFinishToday < dailyGoal) {
                //format to fill lesson number
                String finishedLessThanLimit = todayHelper.getProgressTodayContent().getFinishedLessThanLimit();
                textMessage = String.format((StringUtils.isNullOrEmpty(finishedLessThanLimit) ? "Do %1$s more lessons to reach your goal!" : finishedLessThanLimit), dailyGoal - lessonFinishToday);
            } else if (nextLesson != null && !StringUtils.isNullOrEmpty(nextLesson.themeName)) {
                //format to fill next suggested theme name
                String finishedGreaterThanLimit = todayHelper.getProgressTodayContent().getFinishedGreaterThanLimit();
                textMessage = String.format((StringUtils.isNullOrEmpty(finishedGreaterThanLimit) ? "You sound so good! I recommend you practice new lessons in %1$s!" : finishedGreaterThanLimit), nextLesson.themeName);
            }
        }

        summary.setText(textMessage);
        // The summary box is hidden whenever no branch above produced a message.
        summaryView.setVisibility(StringUtils.isNullOrEmpty(textMessage) ? View.GONE : View.VISIBLE);

        float nativeSpeaker = dayStatsHandler.getNativeSpeaker();
        // A score of exactly 0 is shown as "N/A" rather than as 0%.
        nativeSpeakerScore.setText(nativeSpeaker == 0 ? "N/A" : ScoreFormatter.getRoundedStringPercent(nativeSpeaker, true));

        styleLessonsProgress(lessonsProgress);
        // Same count-times-rate scale as the weekly rings, here for today's header.
        lessonsProgress.setProgress(lessonRate * dayStatsHandler.getLessonsFinishedToday());
        lessonsCount.setText(String.valueOf(dayStatsHandler.getLessonsFinishedToday()));

        styleMinutesProgress(false, minutesProgress);
        minutesProgress.setProgress(minuteRate * dayStatsHandler.getPracticedMinutes());
        minutesCount.setText(String.valueOf(dayStatsHandler.getPracticedMinutes()));

        // INVISIBLE rather than GONE, so the title keeps its space when no lessons were played.
        lessonsFinishedTodayTitle.setVisibility(!ListUtils.isNullOrEmpty(dayStatsHandler.getLocalPlayedLessons()) ? View.VISIBLE : View.INVISIBLE);
        LessonListAdapter lessonListAdapter = new LessonListAdapter(activity, R.layout.pl_session_lesson_list, dayStatsHandler.getLocalPlayedLessons(), true);
        lessonsList.setAdapter(lessonListAdapter);

        // The next-lesson texts are only set when there is a lesson. Otherwise the layout below is
        // hidden and the texts keep their old values.
        if (nextLesson != null) {
            moduleTitle.setText(nextLesson.themeName);
            String langCode = LocaleHelper.getSelectedDisplayLanguageCode(activity);
            String lessonNameString = nextLesson.lesson.getNameI18n(langCode) + " - " + nextLesson.lesson.getTitleI18n(langCode);
            lessonName.setText(lessonNameString);
        }

        nextLessonLayout.setVisibility(nextLesson == null ? View.GONE : View.VISIBLE);
        // The listener is attached even when the layout is hidden. The null check inside keeps a
        // click from doing anything when there is no lesson.
        nextLessonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextLesson != null) {
                    // The analytics event is skipped if no tracker is registered, but navigation
                    // still happens.
                    AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                    if (analyticsTracker != null) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("Module Id", nextLesson.lesson.getModuleId());
                        eventParams.put("Level Id", nextLesson.lesson.getLessonId());
                        eventParams.put("From", "Elsa Progress Screen");
                        analyticsTracker.recordEventWithParams(AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, eventParams);
                    }

                    // Open level list screen for next lesson.
                    HomeScreenHelper homeScreenHelper = new HomeScreenHelper(activity);
                    homeScreenHelper.openLevelListScreenAndLesson(nextLesson.module, nextLesson.lesson, true);

                }
            }
        });
    }

    /**
     * Lesson rings draw in a single solid colour because gradients are off. The gradient pair is
     * still set, so switching gradients on would use it.
     */
    private void styleLessonsProgress(CircularProgressBarRoundedCorners progress) {
        if (progress == null || activity == null) {
            return;
        }
        progress.useGradientColors(false);
        progress.useRoundedCorners(true);
        progress.setGradientColors(new int[]{ContextCompat.getColor(activity, R.color.today_tab_lesson_progress_gradient_color1),
                ContextCompat.getColor(activity, R.color.today_tab_lesson_progress_gradient_color2)});
        progress.setProgressColor(ContextCompat.getColor(activity, R.color.today_tab_lesson_progress_gradient_color1));
        progress.setBackgroundColor(ContextCompat.getColor(activity, R.color.today_tab_daily_streak_progress_background_color));
        progress.setProgressWidth(ViewUtils.convertDpToPixel(3.5f, activity));
    }

    /**
     * Minute rings always use the gradient. isDailyStreak only selects the background colour: true
     * for the weekly rings, false for the header ring.
     */
    private void styleMinutesProgress(boolean isDailyStreak, CircularProgressBarRoundedCorners progress) {
        if (progress == null || activity == null) {
            return;
        }
        progress.useGradientColors(true);
        progress.useRoundedCorners(true);
        progress.setGradientColors(new int[]{ContextCompat.getColor(activity, R.color.today_tab_minute_progress_gradient_color1),
                ContextCompat.getColor(activity, R.color.today_tab_minute_progress_gradient_color2)});
        progress.setBackgroundColor(ContextCompat.getColor(activity, isDailyStreak ? R.color.today_tab_daily_streak_progress_background_color2 :
                R.color.today_tab_daily_streak_progress_background_color));
        progress.setProgressWidth(ViewUtils.convertDpToPixel(3.5f, activity));
    }
}
