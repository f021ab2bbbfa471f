package us.brinonex.elsa.screens.level.celebrity

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.game.FinishedGameData
import us.brinonex.elsa.game.GameResultEntry
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.fragment.progress.WordBankHelper
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.ViewUtils

class PlayedExerciseRecyclerViewAdapter(val activity: ScreenBase, val gameData: FinishedGameData?) : RecyclerView.Adapter<PlayedExerciseRecyclerViewAdapter.ExerciseViewHolder>() {

    companion object {
        const val FOOTER_VIEW_TYPE = 0
        const val NORMAL_VIEW_TYPE = 1
    }

    override fun getItemCount(): Int {
        return resultEntries.size
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is the appended blank entry, so it gets the footer layout; with the
        // appended entry the size is never zero here.
        return if (resultEntries.size != 0 && position == resultEntries.size - 1) {
            FOOTER_VIEW_TYPE
        } else {
            NORMAL_VIEW_TYPE
        }
    }

    private val resultEntries: MutableList<GameResultEntry>

    init {
        // The list taken from gameData is the same list the bind reads from, so the blank entry
        // appended here is also the last item there; the footer row is always this extra entry.
        resultEntries = gameData?.resultEntries ?: ArrayList()
        resultEntries.add(GameResultEntry("", 0, 0, "", 0, 0f,
                0f, 0f, 0f, 0, emptyList(), emptyList(), emptyList(),
                null, null, null, null, null, null, null, null, null, 0))
    }

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == NORMAL_VIEW_TYPE && gameData != null) {
            // Index into gameData's list is valid because resultEntries is that same list whenever
            // gameData is non-null.
            val entry = gameData.resultEntries[position]
            // Sentences longer than 35 characters use a smaller text size so they fit the row.
            holder.exerciseTextView.textSize = if (entry.streamSentence.length > 35) 12f else 16f
            val spannable = buildStyledSentence(entry)
            // An empty spannable means no styling was possible, so the plain sentence is shown
            // instead.
            holder.exerciseTextView.text = if (spannable == null || spannable.isEmpty()) {
                entry.streamSentence
            } else {
                spannable
            }

            holder.exerciseTextView.setPadding(ViewUtils.convertDpToPixel(24f, activity).toInt(),
                    ViewUtils.convertDpToPixel(if (position == 0) 24f else 6f, activity).toInt(),
                    ViewUtils.convertDpToPixel(24f, activity).toInt(),
                    ViewUtils.convertDpToPixel(6f, activity).toInt())
        }
    }

    /**
     * Returns an empty SpannableString, never null, when there is no game data or sentence; other
     * game types get the sentence unstyled.
     */
    private fun buildStyledSentence(entry: GameResultEntry?): Spannable {
        val sentence = entry?.streamSentence
        if (gameData == null || sentence.isNullOrEmpty()) {
            return SpannableString("")
        }
        val gameType = gameData.gameType
        val spannable = SpannableString(sentence)
        when (gameType) {
            GameType.PRONUNCIATION, GameType.CONVERSATION -> {
                if (ListUtils.isNullOrEmpty(entry!!.resultPhonemes)) {
                    return spannable
                }
                entry.resultPhonemes.forEach {
                    if (WordBankHelper.canShowResult(it, sentence)) {
                        if (it.scoreType != PhonemeScoreType.NO_SCORE) {
                            val color = if (it.scoreType == PhonemeScoreType.NORMAL) {
                                ContextCompat.getColor(activity, R.color.darker_green)
                            } else {
                                ContextCompat.getColor(activity, if (it.scoreType == PhonemeScoreType.WARNING) {
                                    R.color.color_speak_almost
                                } else {
                                    R.color.red
                                })
                            }
                            // endIndex is inclusive, so one is added for the exclusive span end,
                            // clamped to the sentence length; e.g. endIndex 9 on a 9-character
                            // sentence gives end 9, not 10.
                            val end = if (it.endIndex + 1 > sentence.length) {
                                sentence.length
                            } else {
                                it.endIndex + 1
                            }
                            spannable.setSpan(ForegroundColorSpan(color), it.startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
            GameType.WORD_STRESS, GameType.SENTENCE_STRESS -> {
                if (ListUtils.isNullOrEmpty(entry!!.stressMarkers)) {
                    return spannable
                }
                entry.stressMarkers.forEach {
                    if (WordBankHelper.canShowResult(it, sentence)) {
                        // A missing or unscored stress decision is coloured as incorrect rather
                        // than left unstyled.
                        val scoreType = if (it.decisionScoreType == null || it.decisionScoreType == DecisionScoreType.NO_SCORE) {
                            DecisionScoreType.INCORRECT
                        } else {
                            it.decisionScoreType
                        }
                        val end = if (it.endIndex + 1 > sentence.length) {
                            sentence.length
                        } else {
                            it.endIndex + 1
                        }
                        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, scoreType.color)),
                                it.startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Stress markers are enlarged as well as coloured, at 1.65 times the
                        // surrounding text size.
                        spannable.setSpan(RelativeSizeSpan(1.65f), it.startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            else -> {
            }
        }
        return spannable
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        val view: View = LayoutInflater
                .from(activity)
                .inflate(if (viewType == FOOTER_VIEW_TYPE)
                    R.layout.played_exercises_empty_item_layout
                else
                    R.layout.played_exercise_item_layout, parent, false)
        return ExerciseViewHolder(view)
    }

    inner class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val exerciseTextView: TextView = itemView.findViewById(R.id.exercise)
    }

}
