package us.brinonex.elsa.screens.home.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import us.brinonex.elsa.R
import us.brinonex.elsa.fonts.FontUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.model.ExploreTopicModel
import us.brinonex.elsa.screens.widget.TextViewWithImages
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

class CategoryTopicsListAdapter(
    val topicModels: List<ExploreTopicModel>?,
    val activity: ScreenBase,
    val topicsScreenHelper: TopicsScreenHelper?
) : RecyclerView.Adapter<CategoryTopicsListAdapter.TopicViewHolder>() {

    /**
     * An empty or null link still goes through Glide as an empty Uri, so the placeholder stays and
     * any earlier image in the recycled view is replaced.
     */
    private fun loadBanner(view: ImageView, bannerUrl: String?) {
        val imageUri: Uri = if (StringUtils.isNullOrEmpty(bannerUrl)) {
            Uri.parse("")
        } else {
            Uri.parse(bannerUrl)
        }

        // Corner radius is 8dp turned into pixels for this screen's density, e.g. 16px at density
        // 2.
        val radius = ViewUtils.convertDpToPixel(8f, activity).toInt()
        Glide.with(activity)
            .load(imageUri)
            .transform(RoundedCorners(radius))
            .placeholder(R.drawable.category_topic_placeholder)
            .into(view)
    }

    override fun getItemCount(): Int = topicModels?.size ?: 0

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        // A null list never reaches here since the count is then zero; a null entry leaves the row
        // as last bound.
        val topicModel = topicModels?.get(position)
        topicModel?.let { it ->
            loadBanner(holder.topicBanner, topicModel.bgImageLink)
            if (topicModel.isNew) {
                // The bracketed tag is markup that TextViewWithImages renders as the new-topic
                // image ahead of the name.
                holder.topicTitle.text = "[img src=new_tag/] ${topicModel.name}"
            } else {
                holder.topicTitle.text = topicModel.name
            }
            // Shows the subtitle followed by finished over total, e.g. "... 3/10".
            holder.lessonsCompletedCount.text = "${activity.getString(R.string.completed_topics_subtitle)} ${topicModel.finishedLessonsCount}/${topicModel.totalLessonsCount}"
            holder.lessonsProgressBar.progress = topicModel.progress.toFloat()

            // The listener is reset on every bind so a recycled row opens the topic now shown, not
            // the one it held before.
            holder.itemView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        topicsScreenHelper?.trackTopicSelected(topicModel.topicId)
                        topicsScreenHelper?.gotoLevelsScreen(topicModel.moduleIds)
                    }
                }
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.category_topic_listitem, parent, false)
        return TopicViewHolder(itemView)
    }

    inner class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topicBanner: ImageView = itemView.findViewById(R.id.banner_image)
        val topicTitle: TextViewWithImages = itemView.findViewById(R.id.topic_title)
        val lessonsCompletedCount: TextView = itemView.findViewById(R.id.lessons_count)
        val lessonsProgressBar: RoundCornerProgressBar = itemView.findViewById(R.id.lessons_progress_bar)

        /**
         * The typeface is set once per created holder, not on every bind.
         */
        init {
            val typeFace = FontUtils.getSFPRODISPLAYTextSemiBoldTypeFace(activity)
            topicTitle.typeface = typeFace
        }
    }
}
