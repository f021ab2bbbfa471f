/*
 * Shows a community's study sets in a RecyclerView. Each null in the list becomes an add row, and
 * each set becomes a row with its name, author and vote count. Taps are not handled here but are
 * passed on to the optional StudySetListener, so with no listener every tap does nothing.
 */
package wf

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R
import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet
import xf.CommunityRepository
import yf.StudySetListener

/**
 * A community's study sets; a null entry is the row that adds a study set.
 */
class ActivityTabAdapter(
    private val activity: Activity,
    private val studySets: MutableList<CommunityStudySet?>,
    private val repository: CommunityRepository?,
    private val listener: StudySetListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private companion object {
        const val TYPE_ADD = 0
        const val TYPE_SET = 1
    }

    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_study_set_name)
        val author: TextView = itemView.findViewById(R.id.tv_study_set_author)
        val votes: TextView = itemView.findViewById(R.id.tv_up_vote_count)
        val voteButton: ImageView = itemView.findViewById(R.id.iv_up_vote)
    }

    /**
     * The view type is read from the list on every call, so a null can sit at any position and
     * still gets the add layout.
     */
    override fun getItemViewType(position: Int): Int = if (studySets[position] == null) TYPE_ADD else TYPE_SET

    override fun getItemCount(): Int = studySets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == TYPE_ADD) {
            AddViewHolder(inflater.inflate(R.layout.item_community_add_study_set, parent, false))
        } else {
            SetViewHolder(inflater.inflate(R.layout.item_community_study_set, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val studySet = studySets[position]
        if (holder is SetViewHolder && studySet != null) {
            // A set with no clUser counts as not voted, and a missing vote count shows as 0.
            val upVoted = studySet.clUser?.upVote == true
            holder.name.text = studySet.name
            holder.author.text = studySet.authorName
            holder.votes.text = (studySet.upVoteCount ?: 0).toString()
            holder.voteButton.isSelected = upVoted
            // The requested vote is the opposite of the state seen at bind time, so the row must
            // be bound again after a vote before a second tap can reverse it. adapterPosition is
            // read at tap time, so it follows any moves made since binding.
            holder.voteButton.setOnClickListener { listener?.onVoteClick(studySet, !upVoted, holder.adapterPosition) }
            holder.itemView.setOnClickListener { listener?.onSetClick(studySet, holder.adapterPosition) }
        } else {
            holder.itemView.setOnClickListener { listener?.onAddClick() }
        }
    }
}
