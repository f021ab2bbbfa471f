package us.brinonex.elsa.screens.game.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.PracticeLoopModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper;
import us.brinonex.elsa.screens.helper.DayStatsHandler;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Shows today's finished practice-loop lessons as a count, a progress ring and a list, then either
 * closes or moves on to the day summary.
 */
public class PLSessionSummaryScreen extends ScreenBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_loop_session_summary_screen);

        DayStatsHandler dayStatsHandler = new DayStatsHandler();

        TextView txtDate = findViewById(R.id.date_label);
        txtDate.setText(DateUtils.getReadableDayMonthDateFormat(System.currentTimeMillis()));

        int roundLimit = PracticeLoopHelper.getDailyLimitRoundValue();

        CircularProgressBarRoundedCorners progressBar = findViewById(R.id.circularProgressbar);
        progressBar.useRoundedCorners(true);
        progressBar.useGradientColors(true);
        progressBar.setBackgroundColor(ContextCompat.getColor(this, R.color.practice_loop_progress_bg_color));
        progressBar.setProgressWidth(ViewUtils.convertDpToPixel(8.5f, getApplicationContext()));

        TextView lessonFinishedCount = findViewById(R.id.lesson_finished_count);
        TextView lessonText = findViewById(R.id.lesson_text);

        // Placeholder until the real count is worked out below; the views are filled in after the
        // click listener is wired.
        lessonFinishedCount.setText("0");

        PracticeLoopModel finalPracticeLoopModel = PracticeLoopHelper.getPracticeLoop();

        TextView txtContinue = findViewById(R.id.txt_continue);
        txtContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null loop model always just closes this screen; the day summary opens only
                // when the model says so.
                if (finalPracticeLoopModel != null && finalPracticeLoopModel.isScreen5()) {
                    openDaySummaryScreen();
                } else finish();

            }
        });

        // The key is read exactly as spelled here, so a sender must use the same key. -1 marks "no
        // extra supplied".
        int extraFinishedLesson = getIntent().getIntExtra("lesson.fininshed.count", -1);
        List<LocalLesson> todayPlayedLesson = dayStatsHandler.getLocalPlayedLessons();

        // Only a positive extra overrides the stored count, so an extra of 0 still falls back to
        // the day stats.
        int todayFinishedPLLesson = extraFinishedLesson > 0 ? extraFinishedLesson : dayStatsHandler.getLessonsFinishedToday();
        lessonFinishedCount.setText(String.valueOf(todayFinishedPLLesson));
        // Zero and one both read "Lesson"; for example a count of 3 reads "Lessons".
        lessonText.setText(todayFinishedPLLesson <= 1 ? "Lesson" : "Lessons");
        // Progress is the per-round value times lessons; for example a round value of 25 and 3
        // lessons gives 75.
        progressBar.setProgress(roundLimit * todayFinishedPLLesson);

        NonScrollListView lessonListView = findViewById(R.id.lesson_list);
        LessonListAdapter adapter = new LessonListAdapter(PLSessionSummaryScreen.this, R.layout.pl_session_lesson_list, todayPlayedLesson, false);
        lessonListView.setAdapter(adapter);

        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        // With no tracker registered the event is skipped; the screen still works.
        if (analyticsTracker != null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("Lesson Finished Count", todayFinishedPLLesson);
            analyticsTracker.recordEventWithParams(AnalyticsEvent.PRACTICE_LOOP_LESSON_LIST_SHOWN, properties);
        }
    }

    /**
     * Finishes after starting so back navigation does not return here.
     */
    private void openDaySummaryScreen() {
        startActivity(new Intent(this, PLDaySummaryScreen.class));
        finish();
    }

    @Override
    public String getScreenIdentifier() {
        return "Practice Loop Lesson List Screen";
    }
}
