/*
 * Lists the skills returned by AssessmentTestHelper.getSkills, one row per skill, each with its
 * rounded percentage. An empty list shows the no-report text instead. The back button only
 * finishes the screen.
 */
package us.brinonex.elsa.screens.game.assessment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.assessment.SkillPercentage;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.AssessmentTestHelper;

/**
 * The last assessment's score for each skill, by its theme's name in the display language (as the
 * Assessment page lists them); "no test yet" when there is none.
 */
public class AssessmentDetailedReportScreen extends ScreenBase {

    @Override
    protected String getScreenName() {
        return "Assessment Detailed Report Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_detailed_report);
        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        LinearLayout skillsLayout = findViewById(R.id.ll_skill_scores);
        TextView emptyText = findViewById(R.id.tv_no_report);
        List<SkillPercentage> skills = new AssessmentTestHelper(this).getSkills();
        // On an empty list the method returns early, so the skills layout stays empty.
        if (skills.isEmpty()) {
            emptyText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        emptyText.setVisibility(android.view.View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (SkillPercentage skill : skills) {
            // The row is inflated without attaching, then added below. The cast requires the root
            // view of user_list_phrase_item to be a TextView.
            TextView row = (TextView) inflater.inflate(R.layout.user_list_phrase_item, skillsLayout, false);
            // ScoreFormatter.getRoundedPercentage formats the value that fills the resource's
            // second placeholder.
            row.setText(getString(R.string.assessment_skill_score, skill.getName(), ScoreFormatter.getRoundedPercentage(skill.getPercentage())));
            skillsLayout.addView(row);
        }
    }
}
