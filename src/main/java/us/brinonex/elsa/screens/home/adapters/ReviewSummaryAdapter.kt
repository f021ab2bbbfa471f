package us.brinonex.elsa.screens.home.adapters

import android.app.Activity
import android.text.Spannable
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.learning.model.LearnedExercise
import us.brinonex.elsa.score.ScoreType
import us.brinonex.elsa.screens.home.fragment.progress.WordBankHelper
import us.brinonex.elsa.screens.home.model.ItemType
import us.brinonex.elsa.screens.home.model.ReviewSummaryItem
import us.brinonex.elsa.utils.IconUtils
import us.brinonex.elsa.utils.StringUtils

class ReviewSummaryAdapter(val activity: Activity,
                           val items: List<ReviewSummaryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val HEADER_TYPE = 1
        const val ITEM_TYPE = 2
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].type == ItemType.HEADER_TITLE)
            HEADER_TYPE
        else
            ITEM_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This check must match getItemViewType, so that each cast gets the holder that
        // onCreateViewHolder built for that type.
        if(items[position].type == ItemType.HEADER_TITLE) {
            (holder as HeaderHolder).bind(position)
        } else {
            (holder as ItemHolder).bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than HEADER_TYPE gets the item layout.
        return if(viewType != HEADER_TYPE) {
            val v = LayoutInflater.from(activity).inflate(R.layout.review_summary_list_item_layout, parent, false)
            ItemHolder(v)
        } else {
            val v = LayoutInflater.from(activity).inflate(R.layout.review_summary_list_header_layout, parent, false)
            HeaderHolder(v)
        }
    }

    private inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val sectionImage: ImageView = itemView.findViewById(R.id.section_image)
        private val sectionTitle: TextView = itemView.findViewById(R.id.section_title)
        private val sectionDescription: TextView = itemView.findViewById(R.id.section_description)

        fun bind(position: Int) {
            val item = items[position]

            // The header icon is optional. Without one, the image is hidden instead of keeping a
            // recycled icon.
            item.headerIconId?.let {
                sectionImage.visibility = View.VISIBLE
                sectionImage.setImageResource(it)
            } ?: run {
                sectionImage.visibility = View.GONE
            }

            sectionTitle.text = item.headerTitle
            sectionDescription.text = item.headerDescription
        }
    }

    private inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tryLabelLayout: LinearLayout = itemView.findViewById(R.id.try_label_layout)
        private val gameTypeIcon: ImageView = itemView.findViewById(R.id.game_type_icon)
        val exerciseTextView: TextView = itemView.findViewById(R.id.exercise_text)
        private val translations: TextView = itemView.findViewById(R.id.tv_translations)
        private val firstTryScoreText: TextView = itemView.findViewById(R.id.first_try_score_text)
        private val newTryScoreText: TextView = itemView.findViewById(R.id.new_try_score_text)
        private val percentageIncreaseLayout: LinearLayout = itemView.findViewById(R.id.percentage_increase_layout)
        private val percentageIncreasedText: TextView = itemView.findViewById(R.id.percentage_increased_text)
        private val bgLayout: LinearLayout = itemView.findViewById(R.id.bg_layout)


        fun bind(position: Int) {
            val item = items[position]

            // Anything other than true, including null, hides the trial label.
            tryLabelLayout.visibility = when (item.showTrialLabel) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            item.learnedExercise?.let { exercise ->
                val iconUtils = IconUtils()

                // Holders are recycled, so each bind sets the background. Even positions get the
                // tint, and 0 clears any tint left from an earlier position.
                bgLayout.setBackgroundResource(when(position % 2 == 0) {
                    true -> R.color.white_5_percent
                    else -> 0
                })

                gameTypeIcon.setImageResource(iconUtils.getIconByGameType(exercise.gameType))
                firstTryScoreText.text = TextUtils.concat("${exercise.initialScore}%")
                newTryScoreText.text = TextUtils.concat("${exercise.latestScore}%")

                translations.text = exercise.translation
                bindExerciseText(exercise, exercise.exercise, this)

                if(isImproved(exercise)) {
                    percentageIncreaseLayout.visibility = View.VISIBLE
                    // The difference is always positive here, because isImproved requires it.
                    percentageIncreasedText.text = TextUtils.concat("${exercise.latestScore - exercise.initialScore}%")
                } else {
                    percentageIncreaseLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun bindExerciseText(learnedExercise: LearnedExercise, exerciseText: String, holder: ItemHolder) {
        // The plain text is set first so a recycled holder never keeps an earlier row's text.
        holder.exerciseTextView.text = exerciseText
        if (StringUtils.isNullOrEmpty(exerciseText)) {
            return
        }

        // An unrecognised game type returns with the plain text and no highlighting.
        val gameType = GameType.from(learnedExercise.gameType) ?: return
        when (gameType) {
            GameType.PRONUNCIATION -> {
                // BufferType.SPANNABLE makes the TextView hold a Spannable, so the casts below can
                // add colour spans in place.
                holder.exerciseTextView.setText(exerciseText, TextView.BufferType.SPANNABLE)
                for (response in learnedExercise.phonemes) {
                    // Only results that WordBankHelper accepts for this text are highlighted.
                    // Others leave the text uncoloured.
                    if (WordBankHelper.canShowResult(response, exerciseText)) {
                        // A phoneme with no score, or with NO_SCORE, is coloured as ERROR.
                        val phonemeScoreType = if (response.scoreType != null && response.scoreType != PhonemeScoreType.NO_SCORE) {
                            response.scoreType
                        } else {
                            PhonemeScoreType.ERROR
                        }
                        // End index + 1 to include the last character in highlighting
                        val endIndex = if ((response.endIndex + 1) > holder.exerciseTextView.text.length) holder.exerciseTextView.text.length else response.endIndex + 1
                        (holder.exerciseTextView.text as Spannable).setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, phonemeScoreType.color)), response.startIndex, endIndex, SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            GameType.WORD_STRESS, GameType.SENTENCE_STRESS -> {
             holder.exerciseTextView.setText(exerciseText, TextView.BufferType.SPANNABLE)
                val spannable = holder.exerciseTextView.text as Spannable
                for (response in learnedExercise.stressMarkers) {
                    if (WordBankHelper.canShowResult(response, exerciseText)) {
                        // When no decision type is present, it is derived from the wordScoreType
                        // string, if that string is non-empty.
                        var decisionScoreType = if (response.decisionScoreType == null && !StringUtils.isNullOrEmpty(response.wordScoreType)) {
                                DecisionScoreType.fromDecision(response.wordScoreType)
                            } else {
                                response.decisionScoreType
                            }

                        // A missing or NO_SCORE decision is coloured as INCORRECT, so every shown
                        // stress marker gets a colour.
                        if (decisionScoreType == null || decisionScoreType == DecisionScoreType.NO_SCORE) {
                            decisionScoreType = DecisionScoreType.INCORRECT
                        }

                        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, decisionScoreType.color)), response.startIndex, response.endIndex + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                        // The marked range is drawn 1.65 times larger so stressed syllables stand
                        // out. It uses the same end as the colour span.
                        spannable.setSpan(RelativeSizeSpan(1.65f), response.startIndex, response.endIndex + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                val params = (holder.exerciseTextView.layoutParams as LinearLayout.LayoutParams)
                // The value is in raw pixels, not dp, because LayoutParams margins are pixel
                // values.
                params.bottomMargin = 8
                holder.exerciseTextView.layoutParams = params
            }
            GameType.CONVERSATION, GameType.VIDEO_CONVERSATION -> {
                holder.exerciseTextView.setText(exerciseText, TextView.BufferType.SPANNABLE)
                for (response in learnedExercise.phonemes) {
                    if (WordBankHelper.canShowResult(response, exerciseText)) {
                        // As with pronunciation, an unscored phoneme falls back to the ERROR
                        // colour.
                        val phonemeScoreType = if (response.scoreType != null && response.scoreType != PhonemeScoreType.NO_SCORE) {
                            response.scoreType
                        } else {
                            PhonemeScoreType.ERROR
                        }
                        (holder.exerciseTextView.text as Spannable).setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, phonemeScoreType.color)), response.startIndex, response.endIndex + 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Counts as improved only when the score type maps to CORRECT and the latest score is strictly
     * higher. For example, 40 to 65 shows "25%", while 65 to 65 hides the badge.
     */
    private fun isImproved(learnedExercise: LearnedExercise?): Boolean {
        if (learnedExercise == null) {
            return false
        }
        val scoreType = ScoreType.fromScoreType(learnedExercise.scoreType)
        return scoreType == ScoreType.CORRECT && ((learnedExercise.latestScore - learnedExercise.initialScore) > 0)
    }
}
