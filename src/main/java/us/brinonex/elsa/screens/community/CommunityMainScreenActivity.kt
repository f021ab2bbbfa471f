package us.brinonex.elsa.screens.community

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.prefs.Preference
import fh.LoginDialogHelper
import fh.PendingDialogHelper
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.R
import us.brinonex.elsa.api.clubserver.server.model.community.Community
import us.brinonex.elsa.api.clubserver.server.model.community.JoinCommunityResponse
import us.brinonex.elsa.api.clubserver.server.model.community.MyCommunityResponse
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.global.GlobalContext
import xf.CommunityRepository
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.ViewUtils
import zj.NumberFormatter
import us.brinonex.elsa.utils.StringUtils
import java.util.Locale
import java.util.Random

class CommunityMainScreenActivity : ScreenBase() {

    companion object {
        private val screenName = "Community Main Screen Activity"
    }

    private var myCommunityHeader: TextView? = null
    private var recommendedHeader: TextView? = null
    private var myCommunityList: RecyclerView? = null
    private var addButton: ImageView? = null
    private var recommendedList: RecyclerView? = null
    private var communityManager: CommunityRepository? = null
    private var myCommunityAdapter: CommunityListAdapter? = null
    private var recommendedAdapter: CommunityListAdapter? = null
    private var progressBar: ProgressBar? = null
    private var scrollView: NestedScrollView? = null
    private var headingText: TextView? = null
    private var myCommunities: MutableList<Community> = mutableListOf()
    private var recommendedCommunities: MutableList<Community> = mutableListOf()
    private var backButton: ImageView? = null
    private var communityId: String? = null
    private var myCommunitiesFetched: Boolean = false
    private var recommendedFetched: Boolean = false
    private val userManager: Preference? = GlobalContext.get(GlobalContext.PREFS)

    override fun getScreenName(): String {
        return CommunityMainScreenActivity.screenName
    }

    /**
     * This listener ignores dismissal of the login dialog shown after a pending dialog closes.
     */
    class NoOpCallback : LoginDialogHelper.Listener {
        override fun onDismissed() {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any community data left in AppState is cleared each time this screen is created.
        GlobalContext.bind(GlobalContext.COMMUNITY_DATA, null)
        communityManager = CommunityRepository.Companion.getInstance()
        communityId = intent?.getStringExtra("community.id")
        setContentView(R.layout.activity_community_main_screen)
        bindViews()
        setupAdapters()
        loadCommunities()
    }

    /**
     * Both lists are reloaded when the user comes back to this screen, for example from a detail
     * or create screen, so joins and new communities show up.
     */
    override fun onRestart() {
        super.onRestart()
        loadCommunities()
    }

    /**
     * This resets both flags so the pending open waits for this round of fetches. The add button
     * stays hidden and unclickable until updateContentVisibility runs.
     */
    private fun loadCommunities() {
        myCommunitiesFetched = false
        recommendedFetched = false
        progressBar?.visibility = View.VISIBLE
        scrollView?.visibility = View.GONE
        myCommunityHeader?.visibility = View.GONE
        recommendedHeader?.visibility = View.GONE
        addButton?.visibility = View.INVISIBLE
        addButton?.isClickable = false
        fetchMyCommunities()
        fetchRecommendedCommunities()
        // The scroll view becomes visible right after the requests are issued, while the progress
        // bar stays up until a callback hides it.
        scrollView?.visibility = View.VISIBLE
        checkPendingDialog()
    }


    private fun bindViews() {
        headingText = findViewById(R.id.tv_heading)
        headingText?.text = resources.getString(R.string.communities)
        progressBar = findViewById(R.id.progress)
        scrollView = findViewById(R.id.ns_view)
        backButton = findViewById(R.id.iv_back)
        myCommunityHeader = findViewById(R.id.tv_my_community)
        recommendedHeader = findViewById(R.id.tv_recommended_for_you)
        addButton = findViewById(R.id.iv_add_new_community)
        myCommunityList = findViewById(R.id.rv_my_community)
        recommendedList = findViewById(R.id.rv_recommended_for_you)
        addButton?.setOnClickListener {
            communityManager?.trackEvent(
                AnalyticsEvent.COMMUNITIES_MAIN_SCREEN_ACTION,
                "Create"
            )
            val intent = Intent(this, CreateCommunityActivity::class.java)
            startActivity(intent)
        }
    }

    private fun setupAdapters() {
        // Both adapters share one Intent. The selected community is passed through
        // GlobalContext.COMMUNITY rather than as an extra, so it must be stored before
        // startActivity.
        val intent = Intent(this, CommunityDetailActivity::class.java)
        myCommunityAdapter = CommunityListAdapter(
            this, myCommunities, object : OnCommunityClickListener {
                override fun onCommunityClick(community: Community?) {
                    community?.let {
                        communityManager?.trackEvent(
                            AnalyticsEvent.COMMUNITIES_MAIN_SCREEN_ACTION,
                            "My Community Selected"
                        )
                        GlobalContext.bind(GlobalContext.COMMUNITY, it)
                        startActivity(intent)
                    }
                }
            })
        myCommunityList?.adapter = myCommunityAdapter
        recommendedAdapter = CommunityListAdapter(
            this, recommendedCommunities, object : OnCommunityClickListener {
                override fun onCommunityClick(community: Community?) {
                    community?.let {
                        communityManager?.trackEvent(
                            AnalyticsEvent.COMMUNITIES_MAIN_SCREEN_ACTION,
                            "Recommended Community Selected"
                        )
                        GlobalContext.bind(GlobalContext.COMMUNITY, it)
                        startActivity(intent)
                    }
                }
            })
        recommendedList?.adapter = recommendedAdapter
        backButton?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun joinOrOpenCommunity(community: Community?) {
        community?.let {
            // A join is attempted only when isElsaCommunity is explicitly false. When it is true
            // or null, the community is opened directly.
            if (it.isElsaCommunity == false) {
                communityManager?.joinCommunity(
                    this, community, false, object : CommunityRepository.JoinCommunityCallback {
                        override fun onSuccess(event: JoinCommunityResponse?) {
                            updateContentVisibility()
                            val intent = Intent(
                                this@CommunityMainScreenActivity,
                                CommunityDetailActivity::class.java
                            )
                            GlobalContext.bind(GlobalContext.COMMUNITY, community)
                            startActivity(intent)
                            // Clearing the id after a join succeeds or fails means a reload will
                            // not retry this join.
                            communityId = ""
                        }

                        override fun onFailure() {
                            updateContentVisibility()
                            communityId = ""
                        }

                    })
            } else {
                updateContentVisibility()
                val intent = Intent(this, CommunityDetailActivity::class.java)
                GlobalContext.bind(GlobalContext.COMMUNITY, community)
                startActivity(intent)
                communityId = ""
            }
        }
    }

    // Once both lists are loaded, opens the community passed in the intent, joining it first if needed
    private fun openPendingCommunity(myCommunityFetched: Boolean, recommendedFetched: Boolean) {
        // Only acts once both fetches have reported back. Each fetch callback sets its own flag
        // before calling in, and failure and no-response also count as reported, so whichever of
        // the two lists finishes second triggers the pending open.
        if (myCommunityFetched && recommendedFetched) {
            // With no community id from the intent, this only settles the progress bar and the add
            // button, or shows the retry dialog.
            if (StringUtils.isNullOrEmpty(communityId)) {
                updateContentVisibility()
            } else {
                // A community already held in memory opens directly. Otherwise it is fetched, and
                // opened or joined once it arrives.
                val fetchedCommunity = communityManager?.findCommunity(communityId.orEmpty())
                if (fetchedCommunity != null) {
                    updateContentVisibility()
                    val intent = Intent(this, CommunityDetailActivity::class.java)
                    GlobalContext.bind(GlobalContext.COMMUNITY, fetchedCommunity)
                    startActivity(intent)
                    // Clearing the id makes a later reload through onRestart or the retry dialog
                    // skip this open instead of opening the same community again.
                    communityId = ""
                } else {
                    communityManager?.fetchCommunity(this,
                        communityId.orEmpty(),
                        false,
                        object : CommunityRepository.CommunityCallback {
                            override fun onError(error: String?) {
                                updateContentVisibility()
                            }

                            override fun onSuccess(community: Community?) {
                                // The check uses the requested id rather than the returned
                                // community, so the answer rests on what the repository records as
                                // joined.
                                if (communityManager?.isJoined(communityId.orEmpty()) == true) {
                                    updateContentVisibility()
                                    val intent = Intent(
                                        this@CommunityMainScreenActivity,
                                        CommunityDetailActivity::class.java
                                    )
                                    GlobalContext.bind(GlobalContext.COMMUNITY, community)
                                    startActivity(intent)
                                    communityId = ""
                                } else {
                                    // If the community is not joined yet, it is joined first, and
                                    // the detail screen opens only after the join succeeds.
                                    joinOrOpenCommunity(community)
                                }
                            }

                            override fun onNoResponse() {
                                updateContentVisibility()

                            }
                        })
                }
            }
        }

    }

    private fun checkPendingDialog() {
        val alertUtil = PendingDialogHelper(this)
        // The login dialog is shown only after a pending dialog exists and has been closed.
        if (alertUtil.hasPendingDialog() == true) {
            alertUtil.show(object : PendingDialogHelper.Listener {
                override fun onClosed() {
                    showLoginDialog()
                }
            })
        }
    }


    private fun fetchMyCommunities() {
        communityManager?.fetchMyCommunities(
            this, false, object : CommunityRepository.MyCommunitiesCallback {
                override fun onSuccess(event: MyCommunityResponse?) {
                    // A null response or null list counts as zero communities and leaves the
                    // header hidden.
                    val size = event?.communities?.size ?: 0
                    if (size > 0) {
                        myCommunityHeader?.visibility = View.VISIBLE
                    }
                    myCommunitiesFetched = true
                    myCommunities.clear()
                    // The list is cleared and refilled in place because the adapter holds this
                    // same list instance. Replacing the list would leave the adapter showing stale
                    // data.
                    myCommunities.addAll(event?.communities ?: mutableListOf())
                    myCommunityAdapter?.notifyDataSetChanged()
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                }

                override fun onFailure() {
                    myCommunitiesFetched = true
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                    // On failure the flag is still set, so the pending open is not blocked by one
                    // failed list.
                    AlertUtils.showToast(getString(R.string.something_went_wrong))
                }

                override fun onNoResponse() {
                    myCommunitiesFetched = true
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                }

            })
    }


    private fun fetchRecommendedCommunities() {
        communityManager?.fetchRecommendedCommunities(
            this, false, object : CommunityRepository.RecommendedCommunitiesCallback {
                override fun onSuccess(event: MutableList<Community>?) {
                    val size = event?.size ?: 0
                    if (size > 0) {
                        recommendedHeader?.visibility = View.VISIBLE
                    }
                    recommendedFetched = true
                    recommendedCommunities.clear()
                    // The list is refilled in place for the same reason: recommendedAdapter holds
                    // this exact list.
                    recommendedCommunities.addAll(event ?: mutableListOf())
                    recommendedAdapter?.notifyDataSetChanged()
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                }

                override fun onFailure() {
                    recommendedFetched = true
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                    AlertUtils.showToast(getString(R.string.something_went_wrong))
                }

                override fun onNoResponse() {
                    recommendedFetched = true
                    openPendingCommunity(myCommunitiesFetched, recommendedFetched)
                }
            })
    }


    private fun showLoginDialog() {
        LoginDialogHelper(this).show(NoOpCallback())
    }

    private fun updateContentVisibility() {
        progressBar?.visibility = View.GONE
        // The add button is enabled when either list came back non-empty. If both lists are
        // empty, the retry dialog appears.
        if (recommendedCommunities.isNotEmpty() || myCommunities.isNotEmpty()) {
            addButton?.visibility = View.VISIBLE
            addButton?.isClickable = true
        } else {
            showNetworkError()
        }
    }

    private fun showNetworkError() {
        AlertUtils.showRetryDialog(
            this,
            getString(R.string.app_name),
            getString(R.string.no_network_check_internet_connection),
            object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    loadCommunities()
                }

                override fun onNegativeClick() {
                    finish()
                }
            })
    }


    interface OnCommunityClickListener {
        fun onCommunityClick(community: Community?)
    }

    inner class CommunityListAdapter(
        private val context: ScreenBase,
        private val communities: MutableList<Community>?,
        private val listener: OnCommunityClickListener?
    ) : RecyclerView.Adapter<CommunityListAdapter.CommunityViewHolder>() {
        private var colors: IntArray =
            resources.getIntArray(R.array.community_short_text_bg_color)
        private val currentUserId = userManager?.getUserProfile()?.userId
        inner class CommunityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val shortTextView: TextView = itemView.findViewById(R.id.tv_community_short_text)
            private val titleView: TextView = itemView.findViewById(R.id.tv_title)
            private val memberCountView: TextView = itemView.findViewById(R.id.tv_member_count)
            private val logoView: ImageView = itemView.findViewById(R.id.iv_icon)
            private val adminBadge: TextView = itemView.findViewById(R.id.tv_is_admin)

            fun getLogoView(): ImageView = logoView

            fun getShortTextView(): TextView = shortTextView

            fun getTitleView(): TextView = titleView

            fun getMemberCountView(): TextView = memberCountView

            fun getAdminBadge(): TextView = adminBadge
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunityViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.item_community_main_list, parent, false)
            return CommunityViewHolder(view)
        }

        override fun getItemCount(): Int {
            return communities?.size ?: 0
        }

        override fun onBindViewHolder(holder: CommunityViewHolder, position: Int) {
            val community = communities?.get(position)
            if (community != null) {
                val communityName = community.name
                // A null member count is shown as 0.
                val memberCount = community.membersCount ?: 0
                var shortText = StringBuilder()
                // The short text is built from the first letter of each of the first two
                // space-separated words. For example, "english club" gives "EC", and "  club"
                // gives "C", because empty pieces add nothing but still count toward the limit of
                // two words.
                if (communityName?.isNotEmpty() == true) {
                    val nameList = communityName.split(" ").toTypedArray()
                    for (i in nameList.indices) {
                        if (nameList[i].isNotEmpty()) {
                            shortText.append(
                                nameList[i].substring(0, 1).uppercase(Locale.ROOT)
                            )
                        }
                        // The loop stops after index 1 even if both pieces were empty, which
                        // leaves the short text blank.
                        if (i >= 1) {
                            break
                        }
                    }
                }
                holder.getShortTextView().text = shortText
                holder.getShortTextView().setBackgroundColor(colors[Random().nextInt(colors.size)])
                // The random fill set here replaces the background set just above, so only this
                // color shows; both pick a new color on every bind, so a row can change color when
                // it is recycled or rebound.
                val shape = GradientDrawable().apply {
                    setColor(this@CommunityListAdapter.colors[Random().nextInt(this@CommunityListAdapter.colors.size)])
                    cornerRadius = ViewUtils.convertDpToPixel(
                        12.0f, applicationContext
                    )
                }
                holder.getShortTextView().background = shape
                holder.getTitleView().text = communityName
                holder.getMemberCountView().text =
                    getString(R.string.clubs_members, NumberFormatter.format(memberCount.toString()))

                if (community.isElsaCommunity == true) {
                    holder.getShortTextView().visibility = View.GONE
                    holder.getLogoView().visibility = View.VISIBLE
                    ViewUtils.loadImage(
                        this@CommunityMainScreenActivity,
                        holder.getLogoView(),
                        Uri.parse(community.logoUrl ?: ""),
                        R.drawable.elsa_logo_random_list_icon
                    )
                } else {
                    holder.getShortTextView().visibility = View.VISIBLE
                    holder.getLogoView().visibility = View.GONE
                }
                // The admin badge appears only when the owner id equals the current user's id, as
                // decided by StringUtils.equals.
                if (StringUtils.equals(
                        community.ownerId,
                        currentUserId
                    )
                ) {
                    holder.getAdminBadge().visibility = View.VISIBLE
                } else {
                    holder.getAdminBadge().visibility = View.GONE
                }
                holder.itemView.setOnClickListener {
                    listener?.onCommunityClick(community)
                }
            }
        }


    }
}
