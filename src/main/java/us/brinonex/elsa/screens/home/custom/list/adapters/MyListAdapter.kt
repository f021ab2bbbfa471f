package us.brinonex.elsa.screens.home.custom.list.adapters

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.home.custom.list.MyCustomListScreenActivity
import us.brinonex.elsa.screens.home.custom.list.UserListScreenActivity

class MyListAdapter(val activity: Activity?,
                    val myCustomList : ArrayList<CustomList>,
                    val fsHelper : CustomListFirestoreHelper?)
    : RecyclerView.Adapter<MyListAdapter.TopicViewHolder>() {

    override fun getItemCount(): Int = myCustomList.size

    fun setData(list: ArrayList<CustomList>) {
        // The diff is computed before the backing list is replaced, since it needs old and new
        // contents side by side; clearing first would leave nothing to compare against.
        val result = DiffUtil.calculateDiff(MyCustomListScreenActivity.CustomListDiffCallback(myCustomList, list))
        myCustomList.clear()
        myCustomList.addAll(list)
        // Dispatching after the swap lets RecyclerView animate only changed rows instead of
        // rebinding everything.
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val customList = myCustomList.get(position)
            customList?.let {
            holder.tvTitle.text = it.name
            var phrase = activity?.getString(R.string.phrases)
            // Singular form is chosen by replacing the word in the localized string, so it only
            // changes when that text contains "Phrases"; other languages keep the plural.
            phrase = if (it.phraseCount == 1) phrase?.replace("Phrases", "Phrase") else phrase

            holder.tvPhraseCount.text = TextUtils.concat(it.phraseCount.toString(), " $phrase")

                activity?.let {
                    Glide.with(activity)
                            .load(fsHelper?.getTagIconUrl(customList.tagId))
                            .into(holder.ivIcon)
                }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The tapped list is handed over through GlobalContext rather than the Intent,
                    // so it must be bound before the activity starts.
                    GlobalContext.bind(GlobalContext.CUSTOM_LIST, customList)
                    val intent = Intent(activity, UserListScreenActivity::class.java)
                    // Request code 2 is what the host activity sees in its result callback.
                    activity?.startActivityForResult(intent, 2)
                }

            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        // Inflating with the parent but attachToRoot false keeps the item's layout params without
        // adding it twice.
        val view = LayoutInflater.from(activity).inflate(R.layout.my_list_item, parent, false)
        return TopicViewHolder(view)
    }

    inner class TopicViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvPhraseCount = itemView.findViewById<TextView>(R.id.tv_phrase_count)
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_my_list)
    }
}
