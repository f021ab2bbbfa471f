package us.brinonex.elsa.screens.home.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import kotlin.math.roundToInt

import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.ExploreNewReleasesHelper
import us.brinonex.elsa.screens.helper.TopicsScreenHelper
import us.brinonex.elsa.screens.home.HomeScreenActivity
import us.brinonex.elsa.screens.home.SeeOfferScreen
import us.brinonex.elsa.screens.home.model.ExploreNewReleaseItem
import us.brinonex.elsa.screens.home.model.NewFeatureReleaseId
import us.brinonex.elsa.screens.home.model.NewReleaseType
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

/**
 * A null item list shows zero rows; a null topics helper disables content navigation and all
 * tracking but still lets feature clicks open screens.
 */
class ExploreNewContentAdapter(val activity: ScreenBase,
                               val newContentItems: List<ExploreNewReleaseItem>?,
                               val topicsHelper: TopicsScreenHelper?)
    : RecyclerView.Adapter<ExploreNewContentAdapter.ContinueViewHolder>() {

    override fun onBindViewHolder(holder: ContinueViewHolder, position: Int) {
        newContentItems?.get(position)?.let { item ->
            val isContent = (item.newReleaseType == NewReleaseType.CONTENT)

            holder.tvNewContent.text = item.sectionTitle
            holder.tvContentTitle.text = item.title
            holder.tvContentDescription.text = item.subtitle

            // A null or empty link becomes "", so Glide receives an empty Uri and shows the
            // placeholder instead of a stale image from a recycled row.
            val imageUrl = if (item.imageLink.isNullOrEmpty()) "" else item.imageLink
            loadImage(holder.ivImage, imageUrl)

            // The click target is fixed at bind time: items of type CONTENT open a module, any
            // other type is routed by its feature id.
            holder.itemView.setOnClickListener {
                if (isContent) onClickContent(item) else onClickFeature(item.newFeatureReleaseId)
            }
        }

        // Runs even when the list is null or the item is null, so every bound row gets its margins
        // reset; rows are recycled and would otherwise keep margins from an earlier position.
        when (position) {
            0 -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(16f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(), 0)
            }
            // Position 4 is treated as the last card and gets the wider 16dp trailing margin; if
            // the list holds more or fewer than five items the last card keeps 8dp, and a card at
            // index 4 in a longer list gets 16dp mid-row.
            4 -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(16f, holder.llRoot.context).roundToInt(), 0)
            }
            else -> {
                ViewUtils.setMargins(holder.llRoot, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(),
                    0, ViewUtils.convertDpToPixel(8f, holder.llRoot.context).roundToInt(), 0)
            }
        }
    }

    private fun loadImage(imageView: ImageView, link: String?) {
        Glide.with(activity)
            .load(Uri.parse(if (StringUtils.isNullOrEmpty(link)) "" else link))
            .transform(RoundedCorners(ViewUtils.convertDpToPixel(16f, activity).toInt()))
            .placeholder(R.drawable.category_topic_placeholder)
            .into(imageView)
    }

    override fun getItemCount(): Int {
        return newContentItems?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_explore_new_content, parent, false)
        return ContinueViewHolder(view)
    }

    inner class ContinueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNewContent: TextView = itemView.findViewById(R.id.tv_new_content)
        val tvContentTitle: TextView = itemView.findViewById(R.id.tv_content_title)
        val tvContentDescription: TextView = itemView.findViewById(R.id.tv_content_description)
        val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        val llRoot: RelativeLayout = itemView.findViewById(R.id.ll_root)
    }

    /**
     * Screen and section titles are fixed, so every event from this adapter is attributed to the
     * New Releases section.
     */
    private fun trackExploreTabAction(moduleId: String?, actionType: String?) {
        topicsHelper?.trackExploreTabScreenAction(
            screenTitle = "Recommended",
            sectionTitle = "New Releases",
            moduleId = moduleId,
            actionType = actionType
        )
    }

    private fun onClickContent(item: ExploreNewReleaseItem?) {
        // Nothing happens on a null item or an empty module id, so no navigation, no source
        // binding and no tracking event.
        if (!item?.moduleId.isNullOrEmpty()) {
            val levelIds = listOf(item?.moduleId ?: "")
            // The explore source is bound before navigating so the levels screen can read it on
            // start; binding after the call could let it read the previous value.
            GlobalContext.bind(GlobalContext.EXPLORE_SOURCE, TopicsScreenHelper.ExploreSource(
                screenTitle = "Recommended",
                sectionTitle = "New Releases"))
            topicsHelper?.gotoLevelsScreen(levelIds, false, "explore_new_release")
            trackExploreTabAction(moduleId = item?.moduleId, actionType = item?.moduleNameEn)
        }
    }

    private fun onClickFeature(id: NewFeatureReleaseId?) {
        // Feature actions need HomeScreenActivity methods; on any other host, or with no id, the
        // click does nothing.
        if (activity !is HomeScreenActivity || id == null) return

        when (id) {
            NewFeatureReleaseId.COACH -> {
                trackExploreTabAction(moduleId = null, actionType = "Improve Faster with Coach")
                activity.openCoachTab()
            }

            NewFeatureReleaseId.VIP_EVENT -> {
                val model = ExploreNewReleasesHelper.vipEventModel
                // Tracking is sent only when a web view action exists, so a missing VIP model or
                // action leaves the click silent.
                model?.action?.webView?.let {
                    SeeOfferScreen.callWebViewLoadUrl(activity, it)
                    trackExploreTabAction(moduleId = null, actionType = model?.trackingValue)
                }
            }

            NewFeatureReleaseId.INVITE_FRIEND -> {
                trackExploreTabAction(moduleId = null, actionType = "Invite Your Friend")
                activity.showInviteFriendPopup()
            }

            NewFeatureReleaseId.CUSTOM_LIST -> {
                trackExploreTabAction(moduleId = null, actionType = "Explore our Custom List")
                activity.openDictionaryTab()
            }

            else -> {
            }
        }
    }
}
