package us.brinonex.elsa.screens.onboarding.v2

import android.view.View
import android.widget.TextView
import us.brinonex.elsa.R
import us.brinonex.elsa.firebase.model.CoachDailyGoalModel
import us.brinonex.elsa.screens.helper.DailyGoalHelper

/**
 * Click handler for the third goal item; the name, time, helper and duplicate model arguments are
 * accepted but not kept.
 */
internal class ThirdGoalClickListener(
    private val thirdGoalCommitment: CoachDailyGoalModel,
    private val practiceGoalFragment: PracticeGoalFragment,
    private val thirdGoalItem: View,
    thirdGoalName: TextView,
    helper: DailyGoalHelper,
    thirdGoalCommitment1: CoachDailyGoalModel,
    thirdGoalTime: TextView,
    private val secondGoalItem: View,
    private val firstGoalItem: View,
    private val continueButton: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Replaces any earlier selection, including one preloaded from preferences.
        practiceGoalFragment.selectedCommitment = thirdGoalCommitment.learningCommitment
        thirdGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
        practiceGoalFragment.resetGoalItemBackground(secondGoalItem)
        practiceGoalFragment.resetGoalItemBackground(firstGoalItem)
        // Enabled on every tap, which undoes the disable applied for an unmatched stored value.
        continueButton.isEnabled = true
    }

}
