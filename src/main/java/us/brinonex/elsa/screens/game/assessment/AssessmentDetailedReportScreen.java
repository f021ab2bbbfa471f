package us.brinonex.elsa.screens.game.assessment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.score.ScoreFormatter;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.AssessmentTestHelper;

/**
 * The last assessment's score for each skill; "no test yet" when there is none.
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
        AssessmentTest test = new AssessmentTestHelper(this).getAssessmentTest();
        List<AssessmentSkillResult> results = test != null ? test.getResults() : null;
        if (results == null || results.isEmpty()) {
            emptyText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        emptyText.setVisibility(android.view.View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (AssessmentSkillResult result : results) {
            TextView row = (TextView) inflater.inflate(R.layout.user_list_phrase_item, skillsLayout, false);
            row.setText(getString(R.string.assessment_skill_score, result.getSkillId(),
                    ScoreFormatter.getRoundedPercentage(result.getFloatScore() <= 1 ? result.getFloatScore() * 100 : result.getFloatScore())));
            skillsLayout.addView(row);
        }
    }
}
