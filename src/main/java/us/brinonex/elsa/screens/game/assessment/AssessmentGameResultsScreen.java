/*
 * Shows the assessment data bound in GlobalContext under ASSESSMENT_FINISHED_GAME_DATA: the
 * overall percentage rounded to an integer, its level text from AssessmentGameHandler, and one row
 * per skill. The continue button unbinds the data and closes the screen. Leaving any other way
 * keeps the data bound.
 */
package us.brinonex.elsa.screens.game.assessment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.AssessmentGameFinishedData;
import us.brinonex.elsa.game.AssessmentSkillPercentageMap;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Result of the assessment test: the overall score with its level and the score of each skill.
 */
public class AssessmentGameResultsScreen extends ScreenBase {

    @Override
    protected String getScreenName() {
        return "Assessment Game Results Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AssessmentGameFinishedData gameData = GlobalContext.get(GlobalContext.ASSESSMENT_FINISHED_GAME_DATA);
        // With nothing bound, the screen closes before any layout is set.
        if (gameData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_assessment_game_results_screen);

        // Math.round on a float gives an int that rounds half up: 72.5 shows as 73 and 72.4 as 72.
        float overall = gameData.getEpsPercentage();
        ((TextView) findViewById(R.id.tv_assessment_score)).setText(String.valueOf(Math.round(overall)));
        ((TextView) findViewById(R.id.tv_assessment_level)).setText(AssessmentGameHandler.getNativeScoreLevel(this, overall));

        LinearLayout skillsLayout = findViewById(R.id.ll_assessment_skills);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null skill list shows no rows. A skill entry with no skill object gets an empty name
        // but still shows its score.
        if (gameData.getSkillPercentages() != null) {
            for (AssessmentSkillPercentageMap skillPercentage : gameData.getSkillPercentages()) {
                View row = inflater.inflate(R.layout.assessment_result_skill_row, skillsLayout, false);
                ((TextView) row.findViewById(R.id.tv_skill_name)).setText(skillPercentage.getSkill() != null ? skillPercentage.getSkill().getName() : "");
                ((TextView) row.findViewById(R.id.tv_skill_score)).setText(String.valueOf(Math.round(skillPercentage.getPercentage())));
                skillsLayout.addView(row);
            }
        }

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding before finish means a later open of this screen finds no data and
                // closes at once.
                GlobalContext.bind(GlobalContext.ASSESSMENT_FINISHED_GAME_DATA, null);
                finish();
            }
        });
    }
}
