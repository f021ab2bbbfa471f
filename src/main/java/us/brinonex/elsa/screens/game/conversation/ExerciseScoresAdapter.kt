package us.brinonex.elsa.screens.game.conversation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.curriculum.model.Linkage
import us.brinonex.elsa.screens.game.helper.ConversationGameExerciseHelper
import us.brinonex.elsa.utils.StringUtils

/**
 * Builds one row per metric score; pronunciation rows render their info text from
 * exerciseResultData, while intonation and fluency rows use the text held in the score itself.
 */
class ExerciseScoresAdapter(
    context: ScreenBase,
    resource: Int,
    val metricScores: List<ExerciseMetricScore>,
    val exerciseResultData: ExerciseResultData?,
    val gameType: GameType,
    val linkages: List<Linkage>?)
    : ArrayAdapter<ExerciseMetricScore>(context, resource, metricScores) {

    private var exerciseHelper: ConversationGameExerciseHelper? = ConversationGameExerciseHelper(context, gameType)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled through convertView, so every branch below must set both visibility
        // and text, or stale state from another position will show.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.convo_metric_score_layout, parent, false)
        val typeIcon: ImageView? = view?.findViewById(R.id.game_type_icon)
        val typeTitle: TextView? = view?.findViewById(R.id.game_title)
        val infoIcon: ImageView? = view?.findViewById(R.id.info_icon)
        val infoText: TextView? = view?.findViewById(R.id.info_text)
        val hintText: TextView? = view?.findViewById(R.id.hint_text)
        val polygonArrow: ImageView? = view?.findViewById(R.id.polygon_arrow)
        val score: TextView? = view?.findViewById(R.id.score_percentage)
        val bottomLine: View? = view?.findViewById(R.id.bottom_line)
        val topContent: RelativeLayout? = view?.findViewById(R.id.top_content)

        val metricScore = metricScores[position]

        typeIcon?.setImageResource(metricScore.metricIconId)
        typeTitle?.text = metricScore.metricTitle
        hintText?.text = metricScore.hint

        // The descriptionType values are matched against the constants in the companion object.
        if (metricScore.descriptionType == FEEDBACK_PRONUNCIATION) {
            // With no result phonemes the text is cleared as well as hidden, so a recycled row
            // cannot show another row's pronunciation text.
            if (exerciseResultData?.resultPhonemes.isNullOrEmpty()) {
                infoText?.text = ""
                infoText?.visibility = View.GONE
            } else {
                // Display pronunciation data
                exerciseHelper?.updateContentsViewAdvanced(infoText, exerciseResultData?.content,
                        exerciseResultData?.wordFeedbackResults, exerciseResultData?.fullPhonemesWithResults,
                        false, false, linkages)
                val text = infoText?.text
                // The pronunciation text stays hidden if the helper left it empty, if there are no
                // result phonemes, or if the score is "N/A".
                infoText?.visibility =
                        if (StringUtils.isNullOrEmpty((text ?: "").toString()) || exerciseResultData?.resultPhonemes.isNullOrEmpty()
                                || StringUtils.equals(metricScore.scorePercentage, "N/A")) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
            }
        } else if (metricScore.descriptionType == FEEDBACK_INTONATION || metricScore.descriptionType == FEEDBACK_FLUENCY) {
            infoText?.text = metricScore.infoText
            infoText?.visibility = if ((StringUtils.equals(metricScore.scorePercentage, "N/A")) ||
                    StringUtils.isNullOrEmpty(metricScore.infoText)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            // Metric types other than pronunciation, intonation and fluency show neither the info
            // icon nor the info text.
            infoIcon?.visibility = View.GONE
            infoText?.visibility = View.GONE
        }

        score?.text = metricScore.scorePercentage
        // The divider is hidden only under the final row; for 3 scores, that is position 2.
        bottomLine?.visibility = if (isLastItem(position)) View.GONE else View.VISIBLE
        topContent?.setOnClickListener {
            // The tapped row's open state is flipped from the hint's current visibility, and the
            // list is then redrawn, so the recycled view is rebound from isInfoOpen and not
            // toggled in place.
            metricScores[position].isInfoOpen = !(hintText?.visibility == View.VISIBLE)
            notifyDataSetChanged()
        }

        polygonArrow?.visibility = if (metricScore.isInfoOpen) View.VISIBLE else View.GONE
        hintText?.visibility = if (metricScore.isInfoOpen) View.VISIBLE else View.GONE

        return view!!
    }

    override fun getCount(): Int {
        return metricScores.size
    }

    private fun isLastItem(index: Int): Boolean {
        return index == metricScores.size - 1
    }

    data class ExerciseResultData(val content: SpeakingContent?, val wordFeedbackResults: List<WordFeedbackResult>?,
                                  val fullPhonemesWithResults: List<Phoneme>?, val resultPhonemes: List<Phoneme>?)

    companion object {
        const val FEEDBACK_FLUENCY = "fluency"
        const val FEEDBACK_PRONUNCIATION = "pronunciation"
        const val FEEDBACK_INTONATION = "intonation"
    }
}
