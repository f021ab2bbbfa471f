package us.brinonex.elsa.screens.home.word.list.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import us.brinonex.elsa.R
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.sound.SoundPlayer

class WordListCoreAdapter(val context: Context, val exercises: List<WordListCoreAdapterModel>, private var soundPlayer: SoundPlayer?, directoryPath: String) : RecyclerView.Adapter<WordListCoreAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // One row more than there are exercises; the extra row is a blank spacer bound in the
        // branch below.
        return exercises.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setIsRecyclable(false)
        // Matches the spacer row only, since real rows run from zero to exercises.size minus one.
        if (holder.adapterPosition == exercises.size) {
            // The extra last row only takes up space and stays invisible
            val linearLayout = holder.itemView.findViewById<LinearLayout>(R.id.ll_item)
            linearLayout!!.visibility = View.INVISIBLE

        } else {
            val model = exercises[position]
            holder.word.text = model.sentence
            applyColorMode(context, model.phonems, holder.word, model.sentence)
            holder.speakerButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A missing sound file makes the tap do nothing.
                    val file = File(model.soundPath)
                    if (file.exists()) {
                        if (soundPlayer != null) {
                            soundPlayer?.playSound(file, null)
                        }
                    }
                }
            })
            // The score is cut, not rounded, so 87.9 shows as "87%".
            holder.score.text = "${model.score.toInt()}%"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.word_list_core_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val word: TextView = view.findViewById(R.id.word)
        val speakerButton: ImageView = view.findViewById(R.id.speaker_button)
        val score: TextView = view.findViewById(R.id.score_view)

    }

    companion object {

        /**
         * Colours each scored phoneme by score type: NORMAL green, WARNING the almost colour, any
         * other scored type red.
         */
        fun applyColorMode(context: Context, phonems: List<Phoneme>, textView: TextView, sentence: String) {
            // With no phonemes the text is left as already set, without spans.
            if (phonems.isEmpty()) return
            val sentenceLength = sentence.length
            val spannableString = SpannableString(sentence)
            for (phoneme in phonems) {
                // Both indexes must lie inside the sentence; a phoneme outside it is skipped
                // rather than throwing from setSpan.
                if (phoneme.startIndex < 0 || sentenceLength <= phoneme.startIndex ||
                        phoneme.endIndex < 0 || sentenceLength <= phoneme.endIndex) continue
                if (phoneme.scoreType == PhonemeScoreType.NO_SCORE) continue
                val color = if (phoneme.scoreType == PhonemeScoreType.NORMAL) {
                    ContextCompat.getColor(context, R.color.darker_green)
                } else if (phoneme.scoreType == PhonemeScoreType.WARNING) {
                    ContextCompat.getColor(context, R.color.color_speak_almost)
                } else {
                    ContextCompat.getColor(context, R.color.red)
                }
                // The end index is inclusive, so one is added: a phoneme at 2..4 colours
                // characters 2, 3 and 4.
                spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = spannableString
        }
    }
}
