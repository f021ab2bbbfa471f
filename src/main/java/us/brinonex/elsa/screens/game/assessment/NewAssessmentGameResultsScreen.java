/*
 * Changes only the name that getScreenName reports; all layout and behavior come from
 * AssessmentGameResultsScreen.
 */
package us.brinonex.elsa.screens.game.assessment;

/**
 * The assessment result as the newer results design names it; it shows the same result.
 */
public class NewAssessmentGameResultsScreen extends AssessmentGameResultsScreen {

    @Override
    protected String getScreenName() {
        return "New Assessment Game Results Screen";
    }
}
