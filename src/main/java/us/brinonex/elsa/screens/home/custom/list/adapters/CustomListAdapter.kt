package us.brinonex.elsa.screens.home.custom.list.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.home.custom.list.CutomListMainScreen
import us.brinonex.elsa.screens.home.custom.list.UserListScreenActivity
import us.brinonex.elsa.screens.home.custom.list.model.CLUserCustom

class CustomListAdapter(
    val activity: Activity?,
    var selectedCustomLists: ArrayList<CLUserCustom>,
    val fsHelper: CustomListFirestoreHelper?,
    val customListAdapterCallBack: CustomListAdapterCallBack
) : RecyclerView.Adapter<CustomListAdapter.TopicViewHolder>() {

    interface CustomListAdapterCallBack {
        fun updateFavourite(listId: String?, isFavour: Boolean, position: Int)
        fun updateVoteCount(listId: String?, isUpVote: Boolean, position: Int)
    }

    fun getCustomLists(): List<CLUserCustom> = selectedCustomLists

    override fun getItemCount(): Int {
        return selectedCustomLists.size
    }

    fun setData(list: ArrayList<CLUserCustom>?) {
        // A null or empty list is ignored, so the current items stay shown rather than being
        // cleared.
        if (list.isNullOrEmpty()) return

        // The diff must be computed before the backing list is replaced, because both old and new
        // lists are read during calculation.
        val result = DiffUtil.calculateDiff(CutomListMainScreen.CustomListDiffCallback(this.selectedCustomLists, list))
        this.selectedCustomLists.clear()
        this.selectedCustomLists.addAll(list)
        // Dispatch after the swap so notified positions match the contents now in
        // selectedCustomLists.
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_list_list_item, parent, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val clUser = selectedCustomLists[position].clUser
        val customList = selectedCustomLists[position].customLists

        // An absent author id is passed as an empty string; with no helper the item is treated as
        // not authored.
        val isAuthor = fsHelper?.isAuthor(customList?.authorId ?: "") ?: false
        val isFavour = clUser?.isFavorite ?: false
        val isUpVoteSelected = clUser?.upVote ?: false
        val isDownVoteSelected = clUser?.downVote ?: false
        val upVoteCount = customList?.upvoteCount ?: 0
        val downVoteCount = customList?.downvoteCount ?: 0
        holder.tvTitle.text = customList?.name
        holder.tvAuthorName.text = customList?.authorName
        // activity is asserted non-null here, so binding throws if the adapter was built without
        // one; later uses rely on this smart cast.
        holder.ivFavour.setImageDrawable(
            ContextCompat.getDrawable(
                activity!!,
                if (isFavour) R.drawable.ic_favour_custom_list else R.drawable.ic_unfavour_custom_list
            )
        )
        Glide.with(activity).load(selectedCustomLists[position].clTag?.tagBgUrl).into(holder.ivCustomListBg)
        Glide.with(activity).load(selectedCustomLists[position].clTag?.tagIconUrl)
            .into(holder.ivCustomListIcon)

        // Authors cannot favourite their own list, so the heart is hidden for them.
        holder.ivFavour.visibility = if (isAuthor) View.GONE else View.VISIBLE
        holder.ivFavour.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Read the position at click time, since the bound position may have shifted after
                // inserts or removals.
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // Sends the inverse of the state captured at bind time; the icon only changes once
                // the list is rebound.
                customListAdapterCallBack.updateFavourite(
                    selectedCustomLists[position].customLists?.listId, !isFavour, position
                )
            }
        })

        // Vote counts
        holder.tvUpVoteCount.text = upVoteCount.toString()
        holder.tvUpVoteCount.setTextColor(
            ContextCompat.getColor(
                activity,
                if (isUpVoteSelected) R.color.custom_vote_selected_color else R.color.advanced_sound_game_toggle_selected_color
            )
        )
        holder.tvDownVoteCount.text = downVoteCount.toString()
        holder.tvDownVoteCount.setTextColor(
            ContextCompat.getColor(
                activity,
                if (isDownVoteSelected) R.color.custom_vote_selected_color else R.color.advanced_sound_game_toggle_selected_color
            )
        )

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return
                // The selected list is handed to the next screen through GlobalContext rather than
                // the intent.
                GlobalContext.bind(GlobalContext.CUSTOM_LIST, selectedCustomLists[position].customLists)
                val intent = Intent(activity, UserListScreenActivity::class.java)
                activity.startActivity(intent)
            }
        })

        holder.llUpVote.background = ContextCompat.getDrawable(
            activity,
            if (isUpVoteSelected) R.drawable.custom_list_vote_bg_selected else R.drawable.custom_list_vote_bg
        )

        holder.llUpVote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Tapping an already selected vote does nothing, so a vote cannot be withdrawn or
                // repeated from here.
                if (!isUpVoteSelected) {
                    val position = holder.adapterPosition
                    // Uses the list id captured at bind time, unlike the favourite click, which
                    // reads it again by current position.
                    customListAdapterCallBack.updateVoteCount(
                        customList?.listId, true, position
                    )
                }
            }
        })

        holder.llDownVote.background = ContextCompat.getDrawable(
            activity,
            if (isDownVoteSelected) R.drawable.custom_list_vote_bg_selected else R.drawable.custom_list_vote_bg
        )

        holder.llDownVote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!isDownVoteSelected) {
                    val position = holder.adapterPosition
                    customListAdapterCallBack.updateVoteCount(
                        customList?.listId, false, position
                    )
                }
            }
        })

        //Main screen vote button show
        holder.upVoteButton.setImageDrawable(
            ContextCompat.getDrawable(
                activity,
                if (isUpVoteSelected) R.drawable.custom_list_main_up_vote_selected else R.drawable.custom_list_main_up_vote
            )
        )

        holder.downVoteButton.setImageDrawable(
            ContextCompat.getDrawable(
                activity,
                if (isDownVoteSelected) R.drawable.custom_list_main_down_vote_selected else R.drawable.custom_list_main_down_vote
            )
        )
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCustomListBg: ImageView = itemView.findViewById(R.id.iv_custom_list_bg)
        val ivCustomListIcon: ImageView = itemView.findViewById(R.id.iv_custom_list_ic)
        val ivFavour: ImageView = itemView.findViewById(R.id.iv_favour)
        val tvTitle: TextView = itemView.findViewById(R.id.custom_list_title)
        val tvAuthorName: TextView = itemView.findViewById(R.id.custom_list_author_name)
        val tvUpVoteCount: TextView = itemView.findViewById(R.id.tv_up_vote_count)
        val tvDownVoteCount: TextView = itemView.findViewById(R.id.tv_down_vote_count)
        val llUpVote: LinearLayout = itemView.findViewById(R.id.ll_up_vote)
        val llDownVote: LinearLayout = itemView.findViewById(R.id.ll_down_vote)
        val upVoteButton: ImageView = itemView.findViewById(R.id.up_vote_button)
        val downVoteButton: ImageView = itemView.findViewById(R.id.down_vote_button)

    }
}
