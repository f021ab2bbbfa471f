package us.brinonex.elsa.screens.dialogs.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.dialogs.CustomListDialog

/**
 * Adapter rows show each custom list and whether the phrase with id phrasedId is already in it, so
 * the user can add or remove it.
 */
class CustomListAdapter(private val screenBase: ScreenBase?,
                        private var customList: ArrayList<CustomList>,
                        private var fsHelper: CustomListFirestoreHelper?,
                        private var phrasedId: String,
                        private var listener: CustomListDialog.CustomListCallback) : RecyclerView.Adapter<CustomListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return customList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = customList[position]
        holder.tvTitle.text = list.name

        // The label comes from resources, so the singular swap only works when the localized
        // string contains "Phrases"; other languages keep the plural.
        var phrases = screenBase?.getString(R.string.phrases)
        if (list.phraseCount == 1) {
            phrases = phrases?.replace("Phrases", "Phrase")
        }
        // With three phrases this shows "3 Phrases", with one it shows "1 Phrase", and a null
        // label prints "null" after the count.
        holder.tvPhraseCount.text = TextUtils.concat(list.phraseCount.toString(), " ${phrases}")

        // With no screen the icon is not loaded, since Glide needs it as the context.
        screenBase?.run {
            val reference = fsHelper?.getTagIconUrl(list.tagId)
            Glide.with(this).load(reference).into(holder.ivMyList)
        }

        // The check is per row; a list with null or empty phraseIds always shows the add action.
        if (!list.phraseIds.isNullOrEmpty() && list.phraseIds.contains(phrasedId)) {
            holder.llAdded.visibility = View.VISIBLE
            holder.tvAdd.visibility = View.GONE
        } else {
            holder.llAdded.visibility = View.GONE
            holder.tvAdd.visibility = View.VISIBLE
        }

        // The callback gets the bound position, which goes stale if items move without rebinding
        // this row.
        holder.tvAdd.setOnClickListener {
            listener.addPhraseClick(position)
        }

        holder.llAdded.setOnClickListener {
            listener.removePhraseClick(position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(screenBase).inflate(R.layout.item_custom_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivMyList: ImageView = itemView.findViewById(R.id.iv_my_list)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvPhraseCount: TextView = itemView.findViewById(R.id.tv_phrase_count)
        val tvAdd: TextView = itemView.findViewById(R.id.tv_add)
        val llAdded: LinearLayout = itemView.findViewById(R.id.ll_added)
    }
}
