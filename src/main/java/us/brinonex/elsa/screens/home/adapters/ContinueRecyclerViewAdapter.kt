package us.brinonex.elsa.screens.home.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import us.brinonex.elsa.R
import us.brinonex.elsa.fonts.FontUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.model.ExploreTopicModel
import us.brinonex.elsa.screens.widget.TextViewWithImages
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

/**
 * Horizontal list of topics the learner has started; only the first item gets a leading spacer.
 */
class ContinueRecyclerViewAdapter(
        val topics: List<ExploreTopicModel>,
        val activity: ScreenBase,
        val topicsHelper: TopicsScreenHelper?) : RecyclerView.Adapter<ContinueRecyclerViewAdapter.ContinueViewHolder>() {

    companion object {
        /**
         * Section label sent with the selection event so taps here can be told apart from other
         * lists.
         */
        const val CONTINUE_LEARNING_SECTION_NAME = "Continue Learning"
    }

    private fun loadBanner(view: ImageView, bannerUrl: String?) {
        val imageUri: Uri = if (StringUtils.isNullOrEmpty(bannerUrl)) {
            Uri.parse("")
        } else {
            Uri.parse(bannerUrl)
        }

        (view.getTag(R.id.topic_banner) as? CustomTarget<*>)?.let { Glide.with(activity).clear(it) }
        val target = Glide.with(activity)
            .asBitmap()
            .load(imageUri)
            .placeholder(R.drawable.continue_topic_placeholder)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val roundedBitmap = ViewUtils.getRoundedCornerBitmap(activity, resource, resource.width, resource.height, 16, true, true, false, false)
                    view.setImageBitmap(roundedBitmap)
                }
                // Nothing to release: the view keeps its last image when the load is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed load falls back to the same placeholder shown while loading.
                    view.setImageResource(R.drawable.continue_topic_placeholder)
                    super.onLoadFailed(errorDrawable)
                }

                // Setting the placeholder at start clears any banner a recycled view still shows
                // from an earlier position.
                override fun onLoadStarted(placeholder: Drawable?) {
                    view.setImageResource(R.drawable.continue_topic_placeholder)
                    super.onLoadStarted(placeholder)
                }
            })
        view.setTag(R.id.topic_banner, target)
    }

    override fun getItemCount(): Int = topics.size

    override fun onBindViewHolder(holder: ContinueViewHolder, position: Int) {
        val topicModel = topics[position]
        // The list holds non-null models, so this block always runs.
        topicModel?.let { it ->
            loadBanner(holder.topicBanner, topicModel.bgImageLink)
            if (topicModel.isNew) {
                holder.topicTitle.text = "[img src=new_tag/] ${topicModel.name}"
            } else {
                holder.topicTitle.text = topicModel.name
            }
            holder.lessonsCompletedCount.text = "${activity.getString(R.string.completed_topics_subtitle)} ${topicModel.finishedLessonsCount}/${topicModel.totalLessonsCount}"
            holder.lessonsProgressBar.progress = topicModel.progress.toFloat()

            // Only position 0 shows the left spacer; both sides are set every time because rows
            // are recycled and would otherwise keep an old spacer state.
            if (position == 0) {
                holder.leftPaddngView.visibility = View.VISIBLE
                holder.rightPaddngView.visibility = View.GONE
            } else {
                holder.leftPaddngView.visibility = View.GONE
                holder.rightPaddngView.visibility = View.GONE
            }

            // The listener holds the model itself rather than reading by position, so a later
            // change to the list does not redirect a tap.
            holder.itemView.setOnClickListener(ContinueItemClickListener(topicModel, this@ContinueRecyclerViewAdapter, holder, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.continue_topics_lisitem, parent, false)
        return ContinueViewHolder(itemView)
    }

    inner class ContinueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topicBanner: ImageView = itemView.findViewById(R.id.topic_banner)
        val topicTitle: TextViewWithImages = itemView.findViewById(R.id.topic_title)
        val lessonsCompletedCount: TextView = itemView.findViewById(R.id.lessons_count)
        val lessonsProgressBar: RoundCornerProgressBar = itemView.findViewById(R.id.lessons_progress_bar)
        val leftPaddngView: View = itemView.findViewById(R.id.left_padding_view)
        val rightPaddngView: View = itemView.findViewById(R.id.right_padding_view)

        init {
            val typeFace = FontUtils.getSFPRODISPLAYTextSemiBoldTypeFace(activity)
            topicTitle.typeface = typeFace
        }
    }

    /**
     * Private nested class, so it reaches the helper through the adapter passed in; holder and
     * position are taken but not kept.
     */
    private  class ContinueItemClickListener (
            val model: ExploreTopicModel,
            val adapter: ContinueRecyclerViewAdapter,
            holder: ContinueViewHolder,
            position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            adapter.topicsHelper?.trackTopicSelected(
                CONTINUE_LEARNING_SECTION_NAME, model.topicId)
            adapter.topicsHelper?.gotoLevelsScreen(model.moduleIds)
        }
    }
}
