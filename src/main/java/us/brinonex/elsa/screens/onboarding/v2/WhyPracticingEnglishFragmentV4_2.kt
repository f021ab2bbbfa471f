package us.brinonex.elsa.screens.onboarding.v2

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.onboarding.LearningPurpose
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler

/**
 * Onboarding question asking why the user studies English; picking an option saves it and moves to
 * the next page.
 */
class WhyPracticingEnglishFragmentV4_2 : Fragment() {

    class ChoiceItem constructor(val imageId: Int, val learningPurpose: LearningPurpose)

    /**
     * Inner class so item clicks can reach the fragment's activity to advance the page.
     */
    inner class ChoicesAdapter(private val context: Activity?, private val items: List<ChoiceItem>) : RecyclerView.Adapter<ChoicesAdapter.ViewHolder>() {
        private val prefs: Preference? = GlobalContext.get(GlobalContext.PREFS)

        private fun recordLearningPurpose(purpose: LearningPurpose?) {
            // Nothing is recorded for a null purpose; the analytics event is also skipped if no
            // tracker is registered.
            if (purpose == null) {
                return
            }

            val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
            val params = HashMap<String, String>()
            params["Question"] = "Learning Purpose"
            // Send the purpose's value rather than its display string, so the recorded answer is
            // the same whatever the UI language.
            params["Answer"] = purpose.value
            params["Screen Id"] = "whyenglish"
            params["Onboarding Version"] = OnBoardingHandler.getOnBoardingVersion()

            if (tracker != null) {
                tracker.recordEventWithParams(AnalyticsEvent.ONBOARDING_QUESTION_ANSWERED, params)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ChoicesAdapter.ViewHolder, position: Int) {
            val choice = items.get(position)
            holder.imageIcon.setImageResource(choice.imageId)
            holder.title.setText(choice.learningPurpose.stringId)

            // The order of steps is to save the preference, then log the analytics event, then
            // advance the page, so both are done before the next screen appears.
            holder.itemView.setOnClickListener {
                prefs?.setLearningPurpose(choice.learningPurpose.value)
                recordLearningPurpose(choice.learningPurpose)
                (activity as? ElsaOnBoardingV2BaseScreenActivity)?.showNextPage()
            }
            // The first and last rows get rounded-end selectors; with a single item, position 0
            // matches first, so it takes the top style.
            when (position) {
                0 -> holder.itemView.setBackgroundResource(R.drawable.ftue_v5_top_item_selector)
                items.size - 1 -> holder.itemView.setBackgroundResource(R.drawable.ftue_v5_bottom_item_selector)
                else -> holder.itemView.setBackgroundResource(R.drawable.ftue_item_selector)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.ftue_why_english_choice_item_layout, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageIcon: ImageView = itemView.findViewById(R.id.image_icon)
            val title: TextView = itemView.findViewById(R.id.title)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_why_practicing_english_v4_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = view.findViewById<RecyclerView>(R.id.choices_list)

        // List order sets the display order; OTHER stays last so it takes the bottom background.
        val choices = ArrayList<ChoiceItem>()
        choices.add(ChoiceItem(R.drawable.icon_travel, LearningPurpose.TRAVEL))
        choices.add(ChoiceItem(R.drawable.icon_job_opportunities, LearningPurpose.JOB_OPPORTUNITIES))
        choices.add(ChoiceItem(R.drawable.icon_education, LearningPurpose.EDUCATION))
        choices.add(ChoiceItem(R.drawable.icon_live_and_work_abroad, LearningPurpose.LIVE_AND_WORK_ABROAD))
        choices.add(ChoiceItem(R.drawable.icon_culture_and_entertainment, LearningPurpose.CULTURE_AND_ENTERTAINMENT))
        choices.add(ChoiceItem(R.drawable.icon_other, LearningPurpose.OTHER))

        val adapter = ChoicesAdapter(activity, choices)

        val manager = LinearLayoutManager(activity)
        listView.layoutManager = manager

        listView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
