package us.brinonex.elsa.screens.home.custom.list.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLTag

/**
 * Horizontal tag chips; the tag whose id equals selectedTagId is drawn highlighted.
 */
class CustomTagAdapter(
    val tagList: List<CLTag>?,
    val fsHelper: CustomListFirestoreHelper?,
    val activity: Activity?,
    var selectedTagId: String?,
    val customListTagCallBack: CustomListTagCallBack
) : RecyclerView.Adapter<CustomTagAdapter.TopicViewHolder>() {

    interface CustomListTagCallBack {
        fun tagClickCallBack(tag: CLTag?)
    }

    override fun getItemCount(): Int {
        // A null tag list shows no items.
        return tagList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_list_tag_item, parent, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val tagName = tagList?.get(position)?.tagId
        // Shows the localized tag name from the helper; text becomes null when the id or helper is
        // missing.
        val strName = tagList?.let { tagName?.let { tagId -> fsHelper?.getResourceStringTagName(activity, tagId) } }
        holder.tvTag.text = strName

        // Two null ids also compare equal, so a tag without an id is highlighted when nothing is
        // selected.
        if (tagName == selectedTagId) {
            holder.tvTag.background =
                if (activity != null) ContextCompat.getDrawable(activity, R.drawable.custom_list_tag_selected_bg) else null
            if (activity != null) {
                holder.tvTag.setTextColor(ContextCompat.getColor(activity, R.color.advanced_sound_game_toggle_selected_color))
            }
        } else {
            holder.tvTag.background =
                if (activity != null) ContextCompat.getDrawable(activity, R.drawable.code_redeem_popup_white_bg) else null
            if (activity != null) {
                holder.tvTag.setTextColor(ContextCompat.getColor(activity, R.color.custom_list_tag_text_color))
            }
        }

        holder.tvTag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tag without an id falls back to "tag_recent" as the selection.
                selectedTagId = tagList?.get(position)?.tagId ?: "tag_recent"
                customListTagCallBack.tagClickCallBack(tagList?.get(position))
                // Full refresh so the previously selected chip loses its highlight as well.
                notifyDataSetChanged()
            }
        })


    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTag: TextView = itemView.findViewById(R.id.tv_tag)
    }
}
