package us.brinonex.elsa.screens.home.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlin.math.roundToInt

import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.model.ExplorePlanetModel
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.ViewUtils

class ExploreRecommendAdapter(private val planetList: ArrayList<ExplorePlanetModel?>,
                              val activity: ScreenBase,
                              val topicsScreenHelper: TopicsScreenHelper?)
    : RecyclerView.Adapter<ExploreRecommendAdapter.ContinueViewHolder>() {

    override fun onBindViewHolder(holder: ContinueViewHolder, position: Int) {
        val planet = planetList[position]

        // Bootstrap planets and null entries show no progress, so only real scores reach the bar.
        val progress = when {
            planet?.isBootStrap == true -> 0
            planet == null -> 0
            else -> planet.scorePercentage
        }

        // Progress bar views.
        holder.circularProgressBar.useRoundedCorners(true)
        holder.circularProgressBar.useGradientColors(true)
        // Both gradient stops use the same colour, giving a solid orange arc while still using the
        // gradient path.
        holder.circularProgressBar.setGradientColors(
            intArrayOf(ContextCompat.getColor(activity, R.color.phrase_orange),
                ContextCompat.getColor(activity, R.color.phrase_orange)))
        holder.circularProgressBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.explore_progress_bg))
        holder.circularProgressBar.setProgressWidth(ViewUtils.convertDpToPixel(3f, activity))
        holder.circularProgressBar.setProgress(progress)
        holder.lessonsCompletedPercentage.text = "$progress%"
        // At 0% the bar and label are hidden with INVISIBLE rather than GONE, keeping the card
        // size the same as cards with progress.
        holder.circularProgressBar.visibility = if (progress == 0) View.INVISIBLE else View.VISIBLE
        holder.lessonsCompletedPercentage.visibility = if (progress == 0) View.INVISIBLE else View.VISIBLE

        holder.topicTitle.text = planet?.name ?: ""
        // A null link becomes "", which Glide treats as a failed load, so the placeholder drawable
        // shows through error.
        Glide.with(activity)
            .load(planet?.iconLink ?: "")
            .placeholder(R.drawable.planet_placeholder)
            .fallback(R.drawable.planet_placeholder)
            .error(R.drawable.planet_placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.topicBanner)

        // Listener
        holder.llRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opening a module needs the shared content holder; without it a toast is shown
                // and the levels screen is never opened.
                val contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER) as ContentHolder?
                if (contentHolder == null) {
                    AlertUtils.showToast(activity.getString(R.string.failed_to_start_module))
                    return
                }

                // A safe cast: a null planet or null module ids yield an empty list, which shows
                // the failure toast below.
                val levelIds = planet?.moduleIds as? ArrayList<String> ?: ArrayList()
                if (levelIds.isNotEmpty()) {
                    GlobalContext.bind(GlobalContext.EXPLORE_SOURCE, TopicsScreenHelper.ExploreSource(
                        screenTitle = "Recommended",
                        sectionTitle = "Recommended for You"))
                    topicsScreenHelper?.trackExploreTabScreenAction(
                        screenTitle = "Recommended",
                        sectionTitle = "Recommended for You",
                        parentTopicId = planet?.themeId)
                    // The boolean differs from the new-content adapter, which passes false for a
                    // single module.
                    topicsScreenHelper?.gotoLevelsScreen(levelIds, true, "explore_recommended_themes")
                } else {
                    AlertUtils.showToast(activity.getString(R.string.failed_to_start_module))
                }
            }
        })

        when (position) {
            0 -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(16f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(), 0)
            }
            // The last index gets a 16dp trailing margin to balance the 16dp leading margin on the
            // first card; with a single item position 0 matches first and only the leading side
            // widens.
            planetList.size - 1 -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(16f, holder.llRoot.context).roundToInt(), 0)
            }
            else -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(), 0)
            }
        }
    }

    override fun getItemCount(): Int {
        return planetList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_explore_recommend, parent, false)
        return ContinueViewHolder(view)
    }

    inner class ContinueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topicBanner: ImageView = itemView.findViewById(R.id.topic_banner)
        val topicTitle: TextView = itemView.findViewById(R.id.topic_title)
        val lessonsCompletedPercentage: TextView = itemView.findViewById(R.id.percentage)
        val circularProgressBar: CircularProgressBarRoundedCorners = itemView.findViewById(R.id.circular_progress_bar)
        val llRoot: LinearLayout = itemView.findViewById(R.id.ll_root)
    }

}
