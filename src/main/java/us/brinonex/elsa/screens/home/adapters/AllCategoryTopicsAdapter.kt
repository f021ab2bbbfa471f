package us.brinonex.elsa.screens.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.model.CategoryTopicModel

/**
 * Outer list of categories, each row holding its own horizontal-or-vertical list of topics; a null
 * list shows no rows.
 */
class AllCategoryTopicsAdapter(
    val categoryTopicModels: List<CategoryTopicModel>?,
    val activity: ScreenBase,
    val topicsScreenHelper: TopicsScreenHelper?
) : RecyclerView.Adapter<AllCategoryTopicsAdapter.TopicViewHolder>() {

    // Shared by the per-category topic RecyclerViews.
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * A null model list counts as zero rows rather than failing.
     */
    override fun getItemCount(): Int = categoryTopicModels?.size ?: 0

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val categoryTopicModel = categoryTopicModels?.get(position)
        categoryTopicModel?.let {
            holder.categoryName.text = it.categoryName
            // A fresh layout manager and child adapter are made on every bind, so a recycled row
            // never keeps the previous category's topics.
            val layoutManager = LinearLayoutManager(activity)
            holder.rvTopic.layoutManager = layoutManager
            holder.rvTopic.adapter = CategoryTopicsListAdapter(it.topicModelList, activity, topicsScreenHelper)
            // All child lists draw topic views from one pool, so scrolling between categories
            // reuses inflated topic rows instead of inflating new ones.
            holder.rvTopic.setRecycledViewPool(recycledViewPool)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.category_listitem, parent, false)
        return TopicViewHolder(itemView)
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvTopic: RecyclerView = itemView.findViewById(R.id.rv_topics_list)
        val categoryName: TextView = itemView.findViewById(R.id.tv_category_name)
    }
}
