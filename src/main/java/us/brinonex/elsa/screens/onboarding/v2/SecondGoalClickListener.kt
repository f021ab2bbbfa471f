package us.brinonex.elsa.screens.onboarding.v2

import android.view.View
import android.widget.TextView
import us.brinonex.elsa.R
import us.brinonex.elsa.firebase.model.CoachDailyGoalModel
import us.brinonex.elsa.screens.helper.DailyGoalHelper

/**
 * Click handler for the second goal item; the name, time, helper and duplicate model arguments are
 * accepted but not kept.
 */
internal class SecondGoalClickListener(
    private val secondGoalCommitment: CoachDailyGoalModel,
    private val practiceGoalFragment: PracticeGoalFragment,
    private val secondGoalItem: View,
    secondGoalName: TextView,
    helper: DailyGoalHelper,
    secondGoalCommitment1: CoachDailyGoalModel,
    secondGoalTime: TextView,
    private val firstGoalItem: View,
    private val thirdGoalItem: View,
    private val continueButton: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The commitment is read at click time from the model captured at construction.
        practiceGoalFragment.selectedCommitment = secondGoalCommitment.learningCommitment
        secondGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
        practiceGoalFragment.resetGoalItemBackground(firstGoalItem)
        practiceGoalFragment.resetGoalItemBackground(thirdGoalItem)
        // Enabled on every tap, which undoes the disable applied for an unmatched stored value.
        continueButton.isEnabled = true
    }

}
