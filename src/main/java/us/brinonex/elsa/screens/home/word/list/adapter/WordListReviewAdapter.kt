package us.brinonex.elsa.screens.home.word.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.prefs.model.WordListExerciseEntry

class WordListReviewAdapter(val context: Context, val entries: List<WordListExerciseEntry>) : RecyclerView.Adapter<WordListReviewAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each row is kept from being recycled, so every entry gets its own holder.
        holder.setIsRecyclable(false)
        val entry = entries[position]
        holder.exercise.text = entry.sentence
        // Shares the core adapter's colouring, so out-of-range phonemes are skipped here too.
        WordListCoreAdapter.applyColorMode(context, entry.phonemes, holder.exercise, entry.sentence)
        // Cut to a whole percent, same as the core list.
        holder.score.text = "${entry.onsScore.toInt()}%"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.wordlist_review_adapter, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val exercise: TextView = view.findViewById(R.id.exercise)
        val score: TextView = view.findViewById(R.id.score_view)

    }

}
