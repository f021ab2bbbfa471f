package us.brinonex.elsa.screens.community

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.prefs.Preference

import fh.FeatureFlags
import fh.StudySetHintHelper

import java.util.Random

import us.brinonex.elsa.R
import us.brinonex.elsa.api.clubserver.server.model.community.Community
import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet
import us.brinonex.elsa.api.clubserver.server.model.community.JoinCommunityResponse
import us.brinonex.elsa.api.clubserver.server.model.community.LeaderBoardResponse
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.CreateListNewScreenActivity
import us.brinonex.elsa.screens.home.custom.list.UserListScreenActivity
import us.brinonex.elsa.user.UserProfile

import wf.ActivityTabAdapter

import xf.CommunityRepository
import xf.StudySetPopupHelper

import yf.StudySetListener

import us.brinonex.elsa.global.GlobalContext

import us.brinonex.elsa.utils.AlertUtils
import zj.NumberFormatter
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.DateUtils

class CommunityDetailActivity : ScreenBase() {
    private var leaderboardTimer: CountDownTimer? = null
    private var community: Community? = null
    private var communityService: CommunityRepository? = null
    private var isMember: Boolean? = false
    private var isOwner: Boolean? = false
    private var userProfile: UserProfile? = null

    private var communityName: TextView? = null
    private var membersCountView: TextView? = null
    private var joinCommunityButton: TextView? = null
    private lateinit var activityTab: View
    private lateinit var tvRecent: TextView
    private lateinit var tvTopLikes: TextView
    private lateinit var tvByCategory: TextView
    private lateinit var leaveButtonLayout: View
    private lateinit var leaveButton: View
    private lateinit var inviteFriendBtn: View
    private lateinit var inviteFriendBtn2: View
    private lateinit var memberListView: View
    private var moreButton: ImageView? = null
    private var leaveDisbandButton: TextView? = null

    private lateinit var activityRecyclerView: RecyclerView
    private lateinit var communityShortName: TextView
    private lateinit var elsaIcon: ImageView
    private lateinit var studySetPopupLayout: View
    private lateinit var studySetPopup: View
    private var popupSlideAnimation: Animation? = null
    private lateinit var memberName1: TextView
    private lateinit var memberName2: TextView
    private lateinit var memberName3: TextView
    private lateinit var memberName4: TextView
    private lateinit var memberName5: TextView
    private lateinit var memberName6: TextView
    private var sortKey: String = ""
    private var studySets = mutableListOf<CommunityStudySet?>()
    private lateinit var activityTabAdapter: ActivityTabAdapter
    private var studySetProgress: ProgressBar? = null
    private var studySetPopupHelper: StudySetPopupHelper? = null
    private var createNewStudySetButton: LinearLayout? = null
    private var chooseFromCollectionButton: LinearLayout? = null
    private var joinBlurLayout: LinearLayout? = null
    private var successToast: LinearLayout? = null
    private var successMessage: TextView? = null
    private var hintHelper: StudySetHintHelper? = null
    private var studySetHint: ImageView? = null

    override fun getScreenName(): String {
        return "Community Detail Activity"
    }

    /**
     * Back closes the leave menu first, then the add-study-set popup, and leaves the screen only
     * when neither overlay is showing.
     */
    override fun onBackPressed() {
        if (leaveButtonLayout.visibility == View.VISIBLE) {
            leaveButtonLayout.visibility = View.GONE
        } else if (studySetPopupLayout.visibility == View.VISIBLE) {
            studySetPopupLayout.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_detail)
        community = GlobalContext.get(GlobalContext.COMMUNITY)
        communityService = CommunityRepository.instance()
        // The whole screen depends on the community held in AppState, so without one that has an
        // id it shows an error and closes before any view is bound.
        if (community == null || StringUtils.isNullOrEmpty(community?.id)) {
            AlertUtils.showErrorToast(getString(R.string.something_else_is_wrong))
            finish()
            return
        }
        studySetHint = findViewById(R.id.iv_study_set_hint)
        successToast = findViewById(R.id.ll_success_toast)
        successMessage = findViewById(R.id.tv_success_message)
        joinBlurLayout = findViewById(R.id.ll_join_blure)
        createNewStudySetButton = findViewById(R.id.create_new_study_set)
        chooseFromCollectionButton = findViewById(R.id.choose_from_collection)
        studySetProgress = findViewById(R.id.progress_studyset)
        userProfile = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile
        communityName = findViewById(R.id.tv_community_name)
        leaveDisbandButton = findViewById(R.id.tv_leave_disband)
        membersCountView = findViewById(R.id.tv_community_members)
        joinCommunityButton = findViewById(R.id.tv_join_community)
        activityTab = findViewById(R.id.activity_tab)
        tvRecent = findViewById(R.id.tv_recent)
        tvTopLikes = findViewById(R.id.tv_top_likes)
        tvByCategory = findViewById(R.id.tv_by_category)
        leaveButtonLayout = findViewById(R.id.leave_button_layout)
        leaveButton = findViewById(R.id.leave_button)
        memberListView = findViewById(R.id.member_list_view)
        inviteFriendBtn = findViewById(R.id.invite_friend_btn)
        inviteFriendBtn2 = findViewById(R.id.invite_friend_btn2)
        activityRecyclerView = findViewById(R.id.activity_recycler_view)
        communityShortName = findViewById(R.id.community_short_name)
        elsaIcon = findViewById(R.id.elsa_icon)
        studySetPopupLayout = findViewById(R.id.add_study_set_popup_layout)
        studySetPopup = findViewById(R.id.add_study_set_popup)
        memberName1 = findViewById(R.id.name1)
        memberName2 = findViewById(R.id.name2)
        memberName3 = findViewById(R.id.name3)
        memberName4 = findViewById(R.id.name4)
        memberName5 = findViewById(R.id.name5)
        memberName6 = findViewById(R.id.name6)
        hintHelper = StudySetHintHelper(this)
        // A null entry stands in for an empty list so the adapter always has at least one row. The
        // adapter is given this same list instance, and later loads clear and refill it in place.
        studySets.add(null)

        // The adapter's callbacks call notifyDataSetChanged on activityTabAdapter, which is
        // assigned only after construction. The callbacks run on user taps, so they never run
        // before that assignment.
        val adapter = ActivityTabAdapter(this, studySets, communityService, object : StudySetListener {
            override fun onAddClick() {
                showStudySetPopup()
            }

            override fun onSetClick(studySet: CommunityStudySet?, position: Int) {
                val communityStudySet = communityService?.getStudySet(studySet)
                if (communityStudySet != null) {
                    GlobalContext.bind(GlobalContext.SELECTED_STUDY_SET, communityStudySet)
                    startActivity(Intent(this@CommunityDetailActivity, UserListScreenActivity::class.java))
                }
            }

            override fun onVoteClick(studySet: CommunityStudySet?, isUpVote: Boolean, position: Int) {
                communityService?.voteStudySet(studySet, studySet?.listId, this@CommunityDetailActivity, isUpVote, object : CommunityRepository.ActionCallback {
                    override fun onSuccess() {
                        studySet?.clUser?.upVote = isUpVote
                        if (studySet != null) {
                            // An up vote adds one, treating a missing count as 0. Removing a vote
                            // subtracts one, treating a missing count as 1, so null becomes 0
                            // rather than -1.
                            studySet.upVoteCount = if (isUpVote)
                                ((studySet.upVoteCount ?: 0) + 1)
                            else
                                ((studySet.upVoteCount ?: 1) - 1)
                        }
                        // The count never drops below zero. For example, removing a vote when the
                        // count is already 0 gives -1, which is reset to 0.
                        if ((studySet?.upVoteCount ?: 0) < 0) {
                            studySet?.upVoteCount = 0
                        }
                        activityTabAdapter.notifyDataSetChanged()
                    }

                    override fun onFailure() {
                        AlertUtils.showErrorToast(getString(R.string.something_went_wrong))
                    }
                })
            }
        })

        // This must be assigned before loadActivities below, because loadActivities calls
        // notifyDataSetChanged on the lateinit field.
        activityTabAdapter = adapter
        activityRecyclerView.adapter = adapter
        activityTab.visibility = View.VISIBLE
        moreButton = findViewById(R.id.more_button)

        moreButton?.setOnClickListener { onMoreClick(it) }
        leaveButton.setOnClickListener { onLeaveClick(it) }
        inviteFriendBtn.visibility = if (FeatureFlags.isInviteFriendEnabled()) View.VISIBLE else View.GONE
        inviteFriendBtn.setOnClickListener { onInviteClick(it) }
        inviteFriendBtn2.visibility = if (FeatureFlags.isInviteFriendEnabled()) View.VISIBLE else View.GONE
        inviteFriendBtn2.setOnClickListener { onInviteSecondClick(it) }
        findViewById<View>(R.id.back_button).setOnClickListener { onBackClick(it) }
        tvRecent.setOnClickListener { onRecentClick(it) }
        tvTopLikes.setOnClickListener { onTopLikesClick(it) }
        tvByCategory.setOnClickListener { onCategoryClick(it) }

        // updateHeader sets isMember and isOwner, and the member-page choice below reads isMember,
        // so this must come first.
        updateHeader()
        // sortKey starts empty. It has to hold a real key before the first load, because results
        // are kept only when their sort matches sortKey.
        sortKey = "created_at"
        loadActivities()

        // Dismissing the collection popup reloads the activity list so newly added sets appear.
        studySetPopupHelper = StudySetPopupHelper(this, community?.id ?: "", communityService, object : StudySetPopupHelper.Listener {
            override fun onDismissed() {
                loadActivities()
            }
        })
        bindPopupButtons()

        // For the ELSA community or a member, the paging values are -1 and -1; otherwise only page
        // 0 with 30 entries is requested.
        if (community?.isElsaCommunity == true || isMember == true) {
            loadMembers(-1, -1)
        } else {
            loadMembers(0, 30)
        }

        // The member list and second invite button start hidden. Their visibility is set only when
        // the leaderboard response arrives.
        memberListView.visibility = View.GONE
        inviteFriendBtn2.visibility = View.GONE
        startLeaderboardTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelLeaderboardTimer()
        // Clears the shared community so a later screen does not pick up this one.
        GlobalContext.bind(GlobalContext.COMMUNITY, null)
    }

    /**
     * Coming back from another screen, such as the study set creator, reloads the activities.
     */
    override fun onRestart() {
        super.onRestart()
        loadActivities()
    }

    private fun startLeaderboardTimer() {
        if (isActivityClosed) {
            return
        }
        // If the reset time is not in the future, no timer is started and the leaderboard is not
        // refreshed automatically.
        val remaining: Long = DateUtils.getDiscountExpireTimeInMillis(community?.leaderboardResetDate, System.currentTimeMillis())
        // Cancels any running timer first, so restarting after a refresh never leaves two timers
        // counting down.
        cancelLeaderboardTimer()
        if (remaining > 0) {
            // Refreshes the community once the leaderboard reset time is reached
            leaderboardTimer = object : CountDownTimer(remaining, 1000L) {
                override fun onTick(millisUntilFinished: Long) = Unit

                override fun onFinish() {
                    if (isActivityClosed) {
                        return
                    }
                    fetchLeaderboard()
                }
            }.start()
        }
    }

    private fun fetchLeaderboard(){
        communityService?.fetchCommunity(this, community?.id ?: "", false, object :
            CommunityRepository.CommunityCallback{
            override fun onSuccess(community: Community?) {
                if (community != null) {
                    // Only the reset fields are copied into the community this screen holds. The
                    // restarted timer then counts down to the new reset date, which keeps the
                    // refresh cycle going.
                    this@CommunityDetailActivity.community?.leaderboardResetDate = community.leaderboardResetDate.orEmpty()
                    this@CommunityDetailActivity.community?.lastLeaderboardResetDatetime = community.lastLeaderboardResetDatetime.orEmpty()
                    startLeaderboardTimer()
                    communityService?.updateCommunity(community)
                }
            }

            override fun onError(message: String?) {}

            override fun onFinished() {}
        })
    }

    private fun cancelLeaderboardTimer() {
        if (leaderboardTimer != null) {
            leaderboardTimer?.cancel()
        }
    }

    private fun updateHeader() {
        communityName?.text = community?.name ?: ""
        val membersCount: Int = community?.membersCount ?: 0

        membersCountView?.text = getString(R.string.clubs_members, NumberFormatter.format(membersCount.toString()))
        // isOwner and isMember are only ever set to true here and are never reset to false, so a
        // repeat call after joining cannot clear them.
        if (StringUtils.equals(community?.ownerId, userProfile?.userId)) {
            isOwner = true
        }
        if (communityService?.isMemberOf(community?.id) == true) {
            isMember = true
        }
        if (community?.isElsaCommunity == true) {
            joinCommunityButton?.visibility = View.GONE
            moreButton?.visibility = View.GONE
            communityShortName.visibility = View.GONE
            elsaIcon.visibility = View.VISIBLE
            joinBlurLayout?.visibility = View.GONE
        } else {
            // Members see neither the join button nor the join overlay.
            val isVisible = if (true == isMember) View.GONE else View.VISIBLE
            joinCommunityButton?.visibility = isVisible
            joinBlurLayout?.visibility = isVisible
            moreButton?.visibility = if (isMember == true) View.VISIBLE else View.GONE
            communityShortName.visibility = View.VISIBLE
            elsaIcon.visibility = View.GONE
            communityShortName.text = buildShortName(community?.name ?: "")
            val colors = resources.getIntArray(R.array.community_short_text_bg_color)
            // A random palette colour is picked on every header update, so joining can change the
            // badge colour.
            communityShortName.setBackgroundColor(colors[Random().nextInt(colors.size)])
        }
        // The disband label is shown only to an owner who is also a member; everyone else sees the
        // leave label.
        leaveDisbandButton?.text = getString(if (isMember == true && isOwner == true) R.string.disband_community else R.string.leave_community)
        joinCommunityButton?.setOnClickListener { onJoinClick(it) }
    }

    private fun onJoinClick(view: View) {
        communityService?.joinCommunity(this, community, true, object : CommunityRepository.JoinCommunityCallback {
            override fun onSuccess(response: JoinCommunityResponse?) {
                showSuccessToast(getString(R.string.success_cod))
                // Redraws the header so the join controls reflect the new membership.
                updateHeader()
            }

            override fun onFailure() {
                AlertUtils.showErrorToast(getString(R.string.something_went_wrong))
            }
        })
    }

    private fun loadMembers(page: Int, pageSize: Int) {
        communityService?.fetchLeaderboard(this, community?.id ?: "", page, pageSize, false, object : CommunityRepository.LeaderboardCallback {
            override fun onSuccess(response: LeaderBoardResponse?) {
                if (response != null && !response.results.isNullOrEmpty()) {
                    val names = communityService?.mapNames(response.results ?: ArrayList())
                    // Names are shown only when more than five are returned. With five or fewer,
                    // the list stays hidden and its slots are left unchanged.
                    memberListView.visibility = if ((names?.size ?: 0) > 5) View.VISIBLE else View.GONE
                    val membersCount = names?.size ?: 0
                    // The second invite button is hidden when there are more than five names or
                    // the invite flag is off.
                    inviteFriendBtn2.visibility = if (membersCount > 5 || !FeatureFlags.isInviteFriendEnabled()) View.GONE else View.VISIBLE
                    if ((names?.size ?: 0) > 5) {
                        updateMemberNames(names ?: ArrayList())
                    }
                }
            }

            override fun onFailure() {

            }
        })
    }

    private fun updateMemberNames(list: List<String>) {
        if (list.isNotEmpty()) {
            val memberNameTextViews = arrayOf(memberName1, memberName2, memberName3, memberName4, memberName5, memberName6)
            // Only six name slots are shown
            val allPlayersCount = minOf(list.size, 6)
            for (i in 0..< allPlayersCount) {
                val textView = memberNameTextViews[i]
                textView.text = buildShortName(list[i])
            }
        }
    }

    // Initials of the first two words, upper-cased
    private fun buildShortName(name: String?): String {
        val sb = StringBuilder()
        if (!name.isNullOrEmpty()) {
            val parts = name.split(" ")
            for (i in parts.indices) {
                if (parts[i].isNotEmpty()) {
                    sb.append(parts[i].substring(0, 1).uppercase())
                }
                if (i >= 1) {
                    break
                }
            }
        }
        return sb.toString()
    }

    private fun onRecentClick(view: View?) {
        // Tapping the tab that is already selected does nothing and does not reload. The same
        // applies to the other two sort tabs.
        if (sortKey != "created_at") {
            sortKey = "created_at"
            selectSortTab(tvRecent)
        }
    }

    private fun onTopLikesClick(view: View?) {
        if (sortKey != "likes_count") {
            sortKey = "likes_count"
            selectSortTab(tvTopLikes)
        }
    }

    private fun onCategoryClick(view: View) {
        if (sortKey != "tag_id") {
            sortKey = "tag_id"
            selectSortTab(tvByCategory)
        }
    }

    private fun loadActivities() {
        // Empties the list and shows the progress bar while loading. The placeholder row is
        // restored only when the request finishes.
        studySets.clear()
        activityTabAdapter.notifyDataSetChanged()
        studySetProgress?.visibility = View.VISIBLE
        activityRecyclerView.visibility = View.GONE
        communityService?.fetchActivities(this, sortKey, community?.id ?: "", object : CommunityRepository.ActivitiesCallback {
            override fun onSuccess(activities: List<CommunityStudySet>?, sort: String?) {
                // Results for a sort order that is no longer selected are ignored
                if (sortKey == sort) {
                    studySetProgress?.visibility = View.GONE
                    activityRecyclerView.visibility = View.VISIBLE
                    studySets.clear()
                    if (activities != null) {
                        studySets.addAll(activities)
                    }
                    // An empty or null result falls back to the single placeholder row.
                    if (studySets.isEmpty()) {
                        studySets.add(null)
                    }
                    activityTabAdapter.notifyDataSetChanged()
                }
            }

            // On failure, the list shows only the placeholder row. No error is displayed to the
            // user.
            override fun onFailure(sort: String) {
                if (sortKey == sort) {
                    studySetProgress?.visibility = View.GONE
                    activityRecyclerView.visibility = View.VISIBLE
                    studySets.clear()
                    studySets.add(null)
                    activityTabAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun selectSortTab(tab: TextView) {
        // The reload reads sortKey, so callers update sortKey before calling this.
        loadActivities()
        tvRecent.background = ContextCompat.getDrawable(this, R.drawable.community_activities_sort_type_bg)
        tvTopLikes.background = ContextCompat.getDrawable(this, R.drawable.community_activities_sort_type_bg)
        tvByCategory.background = ContextCompat.getDrawable(this, R.drawable.community_activities_sort_type_bg)
        tvRecent.setTextColor(ContextCompat.getColor(this, R.color.black))
        tvTopLikes.setTextColor(ContextCompat.getColor(this, R.color.black))
        tvByCategory.setTextColor(ContextCompat.getColor(this, R.color.black))
        tab.background = ContextCompat.getDrawable(this, R.drawable.explore_selected_tag_bg)
        tab.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    private fun hideSuccessToast() {
        successToast?.visibility = View.GONE
    }

    private fun showSuccessToast(message: String) {
        // Hiding the toast first restarts its display when a new message arrives. Each call queues
        // its own hide after 2000 ms.
        successToast?.visibility = View.GONE
        successMessage?.text = message
        successToast?.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            hideSuccessToast()
        }, 2000)
    }

    private fun showStudySetPopup() {
        studySetPopupLayout.visibility = View.VISIBLE
        // The slide animation is loaded once and reused on later opens.
        if (popupSlideAnimation == null) {
            popupSlideAnimation = AnimationUtils.loadAnimation(this@CommunityDetailActivity.applicationContext, R.anim.slide_up_popup)
        }
        studySetPopup.startAnimation(popupSlideAnimation)
    }

    private fun bindPopupButtons() {
        createNewStudySetButton?.setOnClickListener { onCreateNewStudySetClick(it) }
        chooseFromCollectionButton?.setOnClickListener { onChooseFromCollectionClick(it) }
        studySetHint?.setOnClickListener { onHintClick(it) }
    }

    private fun onHintClick(view: View?) {
        hintHelper?.show(object : StudySetHintHelper.Listener {
            override fun onDismissed() {
            }
        })
    }

    private fun onCreateNewStudySetClick(view: View) {
        studySetPopupLayout.visibility = View.GONE
        val intent = Intent(this, CreateListNewScreenActivity::class.java)
        // CreateListNewScreenActivity reads the community id from the "community.id" extra.
        intent.putExtra("community.id", community?.id ?: "")
        startActivity(intent)
    }

    private fun onChooseFromCollectionClick(view: View) {
        studySetPopupLayout.visibility = View.GONE
        studySetPopupHelper?.dismiss()
    }

    private fun onMoreClick(view: View) {
        leaveButtonLayout.visibility = View.VISIBLE
    }

    private fun onLeaveClick(view: View) {
        confirmLeave()
    }

    private fun onInviteClick(view: View) {
        val task = communityService?.createInviteTask(this, community?.id)
        task?.execute()
    }

    private fun onInviteSecondClick(view: View) {
        val task = communityService?.createInviteTask(this, community?.id)
        task?.execute()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun confirmLeave() {
        // An owner who is a member disbands the community; anyone else leaves it. This choice
        // drives both the dialog text and the request.
        val isOwnerAndMember = isMember == true && isOwner == true
        AlertUtils.showTwoButtonDialog(this, getString(R.string.are_you_sure), getString(if (isOwnerAndMember) R.string.disband_community_confirmation_msg else R.string.leave_community_confirmation_msg), getString(if (isOwnerAndMember) R.string.disband else R.string.leave), getString(R.string.cancel), object : AlertUtils.DialogListener {
            override fun onPositiveClick() {
                if (communityService != null) {
                    communityService?.leaveCommunity(this@CommunityDetailActivity, isOwnerAndMember, community?.id ?: "", true, object : CommunityRepository.ActionCallback {
                        override fun onSuccess() {
                            // After a successful leave or disband, the screen closes.
                            leaveButtonLayout.visibility = View.GONE
                            finish()
                        }

                        override fun onFailure() {
                            AlertUtils.showErrorToast(getString(R.string.something_went_wrong))
                        }
                    })
                }
            }

            override fun onNegativeClick() {
                leaveButtonLayout.visibility = View.GONE
            }
        })
    }
}
