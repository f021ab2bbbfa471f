package us.brinonex.elsa.screens.onboarding.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler

class PracticeGoalFragment : Fragment() {

    /**
     * Null until the user taps an item or a stored commitment is read; continue does nothing while
     * it is null.
     */
    internal var selectedCommitment: Int? = null

    /**
     * Records nothing when code is null, so no event is sent without an answer.
     */
    private fun trackGoalAnswered(code: Int?) {
        code?.let {
            val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
            val eventParams = HashMap<String, Any>()
            eventParams["Question"] = "Learning Goal"
            eventParams["Answer"] = code
            eventParams["Screen Id"] = "practicegoal"
            eventParams["Onboarding Version"] = OnBoardingHandler.getOnBoardingVersion()
            analyticsTracker?.recordEventWithParams(AnalyticsEvent.ONBOARDING_QUESTION_ANSWERED, eventParams)
        }
    }

    /**
     * Returns an item to the unselected background; each click handler calls this for the two
     * other items so only one looks selected.
     */
    internal fun resetGoalItemBackground(view: View) {
        view.setBackgroundResource(R.drawable.ftue_why_english_list_bg)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_practice_goal_v4_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val firstGoalItem = view.findViewById<View>(R.id.first_goal_item)
        val firstGoalName = view.findViewById<TextView>(R.id.first_goal_name)
        val firstGoalTime = view.findViewById<TextView>(R.id.first_goal_time)

        val secondGoalItem = view.findViewById<View>(R.id.second_goal_item)
        val secondGoalName = view.findViewById<TextView>(R.id.second_goal_name)
        val secondGoalTime = view.findViewById<TextView>(R.id.second_goal_time)

        val thirdGoalItem = view.findViewById<View>(R.id.third_goal_item)
        val thirdGoalName = view.findViewById<TextView>(R.id.third_goal_name)
        val thirdGoalTime = view.findViewById<TextView>(R.id.third_goal_time)

        val continueButton = view.findViewById<TextView>(R.id.continue_button)

        val helper = DailyGoalHelper()
        val coachDailyGoalModel = helper.getCoachDailyGoalModel()

        // Each slot is shown only when the model list has an entry at that index; with an empty or
        // null list no item becomes visible and no click handler is attached.
        if (!coachDailyGoalModel.isNullOrEmpty()) {
            coachDailyGoalModel[0].apply {
                firstGoalItem.visibility = View.VISIBLE
                firstGoalName.text = getString(helper.getGoalNameId(type))
                firstGoalTime.text = getString(R.string.minutes_day, learningCommitment.toString())

                firstGoalItem.setOnClickListener {
                    selectedCommitment = learningCommitment
                    firstGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
                    resetGoalItemBackground(secondGoalItem)
                    resetGoalItemBackground(thirdGoalItem)
                    continueButton.isEnabled = true
                }
            }
        }

        // The size check guards get(1); a list with only one entry leaves the second and third
        // items untouched.
        if ((coachDailyGoalModel?.size ?: 0) > 1) {
            coachDailyGoalModel?.get(1)?.apply {
                secondGoalItem.visibility = View.VISIBLE
                secondGoalName.text = getString(helper.getGoalNameId(type))
                secondGoalTime.text = getString(R.string.minutes_day, learningCommitment.toString())

                secondGoalItem.setOnClickListener(
                    SecondGoalClickListener(
                        this,
                        this@PracticeGoalFragment,
                        secondGoalItem,
                        secondGoalName,
                        helper,
                        this,
                        secondGoalTime,
                        firstGoalItem,
                        thirdGoalItem,
                        continueButton
                    )
                )
            }
        }
        // Same guard for index 2, so a two-entry list shows only the first two items.
        if ((coachDailyGoalModel?.size ?: 0) > 2) {
            coachDailyGoalModel?.get(2)?.apply {
                thirdGoalItem.visibility = View.VISIBLE
                thirdGoalName.text = getString(helper.getGoalNameId(type))
                thirdGoalTime.text = getString(R.string.minutes_day, learningCommitment.toString())

                thirdGoalItem.setOnClickListener(
                    ThirdGoalClickListener(
                        this,
                        this@PracticeGoalFragment,
                        thirdGoalItem,
                        thirdGoalName,
                        helper,
                        this,
                        thirdGoalTime,
                        secondGoalItem,
                        firstGoalItem,
                        continueButton
                    )
                )
            }
        }

        // Runs after the click handlers are set up, so a stored commitment overrides nothing a
        // user has tapped yet and only sets the starting state.
        val preference: Preference? = GlobalContext.get(GlobalContext.PREFS)
        selectedCommitment = preference?.learningCommitment

        // Preselect the item matching the stored commitment; any other stored value disables continue
        selectedCommitment?.let {
            // The match is on fixed minute values, not on list position; if the model's second
            // entry is, say, 20 minutes, a stored 10 still highlights the second item.
            when (selectedCommitment) {
                5 -> firstGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
                10 -> secondGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
                15 -> thirdGoalItem.setBackgroundResource(R.drawable.ftue_goal_selected_bg)
                else -> continueButton.isEnabled = false
            }
        }

        continueButton.setOnClickListener {
            // Ignores taps while nothing is selected, even if the button is enabled.
            selectedCommitment ?: return@setOnClickListener
            trackGoalAnswered(selectedCommitment)
            // Outside this activity the answer is tracked but neither saved nor advanced.
            if (activity is ElsaOnBoardingV2BaseScreenActivity) {
                // The -1 fallback cannot be reached here because null already returned above.
                preference?.learningCommitment = selectedCommitment ?: -1
                (activity as ElsaOnBoardingV2BaseScreenActivity).hideProgressBarAndBackArrow()
                (activity as ElsaOnBoardingV2BaseScreenActivity).showNextPage()
            }
        }
    }
}
