package us.brinonex.elsa.screens.home.fragment.progress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.assessment.SkillPercentage;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.assessment.AssessmentDetailedReportScreen;
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen;
import us.brinonex.elsa.screens.helper.AssessmentTestHelper;
import us.brinonex.elsa.screens.helper.LevelScreenHelper;
import us.brinonex.elsa.utils.StringUtils;

public class AssessmentFragment extends Fragment implements View.OnClickListener {

    /**
     * Pattern "hh" is the 1-12 hour field, so a stored hour of 13-23 fails to parse unless the
     * format is lenient; minutes and seconds follow with no separators.
     */
    public static final String DATE_TIME_FORMAT = "yyyyMMddhhmmss";
    private ProgressBar circularProgress;
    private TextView percentText;
    private TextView levelText;
    private LinearLayout detailContainer;
    private TextView timeTestText;
    private TextView takeTestButton;
    private TextView detailedReportButton;

    //Helper
    private LevelScreenHelper levelScreenHelper;
    private boolean viewCreated = false;

    /**
     * Turns the stored compact timestamp into "Month day , year" text. Returns null when the input
     * is null, empty or unparseable, and callers show "N/A" for that.
     */
    private static String formatCreationDate(String creationDate) {
        if (StringUtils.isNullOrEmpty(creationDate)) {
            return null;
        }

        // Locale.US keeps parsing and month names fixed no matter what the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        Date date = null;
        try {
            date = sdf.parse(creationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return null;
        }

        String month = new SimpleDateFormat("MMMM", Locale.US).format(date);
        String day = new SimpleDateFormat("d", Locale.US).format(date);
        if (day.equalsIgnoreCase("1")) {
            day += "st";
        } else if (day.equalsIgnoreCase("2")) {
            day += "nd";
        } else if (day.equalsIgnoreCase("3")) {
            day += "rd";
        } else {
            day += "th";
        }
        String year = new SimpleDateFormat("y", Locale.US).format(date);
        // Yields e.g. "March 21th , 2023": only days 1, 2 and 3 get st/nd/rd, every other day gets
        // "th", and a space comes before the comma.
        return month + " " + day + " , " + year;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment, container, false);

        //Init helper
        levelScreenHelper = new LevelScreenHelper((ScreenBase) getActivity());

        //Init ui
        circularProgress = view.findViewById(R.id.circularProgressbar);
        circularProgress.setSecondaryProgress(100);
        circularProgress.setMax(100);
        percentText = view.findViewById(R.id.tvPercent);
        levelText = view.findViewById(R.id.assessment_level);
        timeTestText = view.findViewById(R.id.tvTimeTest);
        detailContainer = view.findViewById(R.id.detail_test_score);
        takeTestButton = view.findViewById(R.id.btTakeTest);
        takeTestButton.setOnClickListener(this);
        detailedReportButton = view.findViewById(R.id.detailed_report);

        return view;
    }

    /**
     * Full progress with "N/A" text marks "no result yet". The take-test button is also made
     * visible.
     */
    private void resetScores() {
        takeTestButton.setVisibility(View.VISIBLE);
        circularProgress.setProgress(100);
        percentText.setText("N/A");
        levelText.setText("N/A");
        timeTestText.setText("N/A");
    }

    /**
     * Rebuilds the assessment panel from saved data. It does nothing until onViewCreated has run,
     * because the view fields are null before that.
     */
    public void fetchData() {

        if (!viewCreated) {
            return;
        }

        if (detailContainer != null) {
            // Rows are cleared first so repeated calls from onResume never stack duplicate skill
            // rows.
            detailContainer.removeAllViews();
        }

        //Fetch data from save assessment test
        AssessmentTestHelper helper = new AssessmentTestHelper(getActivity());
        AssessmentTest assessmentTest = helper.getAssessmentTest();
        if (assessmentTest != null) {
            // The date is formatted twice, once for the empty check and once for display. With no
            // saved test, the text view keeps whatever it showed before.
            timeTestText.setText(StringUtils.isNullOrEmpty(formatCreationDate(assessmentTest.getCreationDate())) ? "N/A" : formatCreationDate(assessmentTest.getCreationDate()));
        }

        //Show overall score
        showOverallScore(helper.getAssessmentEPSSCore());
        //Set skills
        List<SkillPercentage> list = helper.getSkills();
        if (list != null && !list.isEmpty()) {
            for (SkillPercentage skill : list) {
                addSkillRow(skill);
            }

            //Detailed report
            if (GlobalContext.get(GlobalContext.PREFS).getAssessmentGameResultEntries() != null) {
                detailedReportButton.setVisibility(View.VISIBLE);
                detailedReportButton.setOnClickListener(this);
            } else {
                detailedReportButton.setVisibility(View.GONE);
            }
        } else {
            resetScores();
        }
    }

    /**
     * Shows nothing when the skill or its description is null or empty. The name and description
     * are rendered as HTML.
     */
    private void showHelpDialog(SkillPercentage skill) {
        if (skill != null && !StringUtils.isNullOrEmpty(skill.getDescription())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View alertView = View.inflate(getActivity(), R.layout.dialog_help, null);
            TextView skillName = (TextView) alertView.findViewById(R.id.help_skill_name);
            TextView skillDesc = (TextView) alertView.findViewById(R.id.help_skill_description);
            ImageView closeIcon = (ImageView) alertView.findViewById(R.id.help_close_icon);
            skillName.setText(Html.fromHtml(skill.getName()));
            skillDesc.setText(Html.fromHtml(skill.getDescription()));
            builder.setView(alertView);
            final AlertDialog alertDialog = builder.create();
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The bar gets the rounded value while the text uses the formatter, e.g. 72.6 shows as
     * progress 73.
     */
    private void showOverallScore(float percentage) {
        //Show circular progress bar
        circularProgress.setProgress(Math.round(percentage));
        percentText.setText(ScoreFormatter.getRoundedStringPercent(percentage));
        String level = levelScreenHelper.getProficiencyLevel(Math.round(percentage));
        levelText.setText(level);
    }

    private void addSkillRow(final SkillPercentage skill) {
        if (skill == null) {
            return;
        }

        //Inflate layout from resources
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The parent is passed only for layout params; attachToRoot is false, and the row is added
        // to detailContainer later.
        View layout = inflater.inflate(R.layout.assessment_result_detail_test, (ViewGroup) detailContainer.getParent(), false);

        //Setup skill text
        String percentageText = (skill.getPercentage() == 0.0f) ? "0%" : ScoreFormatter.getRoundedStringPercent(skill.getPercentage());
        TextView detailText = layout.findViewById(R.id.assesment_ending_sound);
        detailText.setText(TextUtils.concat(skill.getName() + ": " + percentageText));

        //Setup click event for help icon
        ImageView help = layout.findViewById(R.id.assessment_icon_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog(skill);
            }
        });

        //Setup progress bar
        ProgressBar progressBar = layout.findViewById(R.id.horizontalProgressbar);
        progressBar.setSecondaryProgress(100);
        progressBar.setMax(100);
        // The cast truncates, e.g. 72.9 gives progress 72, while the text shows the rounded
        // percent.
        progressBar.setProgress((int) skill.getPercentage());

        //Add layout to parent
        if (detailContainer != null) {
            detailContainer.addView(layout);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here, after the fields were bound in onCreateView, so fetchData can safely touch the
        // views.
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        fetchData();
    }

    /**
     * Both buttons share this handler. Navigation and analytics are skipped when the fragment is
     * detached (activity null), and analytics alone is skipped when no tracker is registered.
     */
    @Override
    public void onClick(View view) {
        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        Activity activity = getActivity();
        switch (view.getId()) {
            case R.id.btTakeTest:
                if (activity != null) {
                    if (analyticsTracker != null) {
                        analyticsTracker.recordEvent(AnalyticsEvent.ASSESSMENT_FRAGMENT_TAKE_THE_TEST_BUTTON_PRESS);
                    }
                    Intent intent = new Intent(activity, AssessmentIntroScreen.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.detailed_report:
                if (activity != null) {
                    if (analyticsTracker != null) {
                        analyticsTracker.recordEvent(AnalyticsEvent.ASSESSMENT_FRAGMENT_DETAILED_TEST_SCORE_BUTTON_PRESS);
                    }
                    Intent intent = new Intent(activity, AssessmentDetailedReportScreen.class);
                    // Extra key read by the report screen to tell that it was opened from this
                    // progress screen.
                    intent.putExtra("is.from.progress.screen", true);
                    activity.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
