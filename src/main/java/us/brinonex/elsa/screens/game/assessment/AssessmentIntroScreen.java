/*
 * Each start tap creates a new AssessmentHelper and passes it null. The close button finishes the
 * screen without starting anything. The layout is set right after super.onCreate, before the
 * listeners look up their buttons.
 */
package us.brinonex.elsa.screens.game.assessment;

import android.os.Bundle;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * The assessment's intro: its start button loads the assessment and opens the game.
 */
public class AssessmentIntroScreen extends ScreenBase {

    @Override
    protected String getScreenName() {
        return "Assessment Intro Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_intro_screen);
        findViewById(R.id.start_button).setOnClickListener(view ->
                new AssessmentHelper(this).startAssessmentGame(null));
        findViewById(R.id.close_button).setOnClickListener(view -> finish());
    }
}
