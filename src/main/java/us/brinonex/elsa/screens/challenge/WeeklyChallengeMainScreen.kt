package us.brinonex.elsa.screens.challenge

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import callback.ApiCallback
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.CustomProgressDialog as LoadingDialog
import us.brinonex.elsa.utils.LocaleHelper as LocaleUtils
import us.brinonex.elsa.utils.StringUtils
import helpers.TimeUtils
import us.brinonex.elsa.utils.ViewUtils
import invite.InviteFriendsHelper
import launcher.ScreenLauncher
import practice.PracticeNavigator
import studyset.StudySetApiClient
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import userserver.UserServerClient
import us.brinonex.elsa.screens.challenge.helper.ChallengeType
import us.brinonex.elsa.screens.challenge.helper.WeeklyChallengeFetcher

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.Challenge
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.EventPrize
import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.WeeklyChallenges
import us.brinonex.elsa.api.user.server.model.receive.ChallengeResult
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.ExploreStudySetScreenActivity
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.retrofit.ErrorUtils

class WeeklyChallengeMainScreen : ScreenBase() {
    private var activeWeekText: TextView? = null
    private var activeDescriptionText: TextView? = null
    private var cashPriceLayout: LinearLayout? = null
    private var prizeAdapter: PrizeAdapter? = null
    private var prizeDescriptionText: TextView? = null
    private var rulesUrl: String = ""
    private var cashPriceText: TextView? = null
    private var feedbackUrl: String = ""
    private var completedDescriptionText: TextView? = null
    private var progressCountText: TextView? = null
    private var progressLabelText: TextView? = null
    private var startButton: TextView? = null
    private var progressDescriptionText: TextView? = null
    private var completedTickIcon: ImageView? = null
    private var upgradeProLayout: LinearLayout? = null
    private var upgradeProButton: TextView? = null
    private var closeButton: ImageView? = null
    private var weeklyChallenges: WeeklyChallenges? = null
    private var currentChallenge: Challenge? = null
    private var activeChallengeIcon: ImageView? = null
    private var eventDescriptionText: TextView? = null
    private var weekCountText: TextView? = null
    private var activeChallengeView: View? = null
    private var nextChallengeIcon: ImageView? = null
    private var nextChallengeText: TextView? = null
    private var nextChallengeDateText: TextView? = null
    private var nextChallengeView: View? = null
    private var rulesRecycler: RecyclerView? = null
    private var rulesAdapter: RulesAdapter? = null
    private var prizesRecycler: RecyclerView? = null
    private var nextChallengeLayout: RelativeLayout? = null
    private var activeDetailLayout: LinearLayout? = null
    private var daysLayout: LinearLayout? = null
    private var colonDaysView: TextView? = null
    private var secondsLayout: LinearLayout? = null
    private var colonSecondsView: TextView? = null
    private var endsInText: TextView? = null
    private var challengeTimeLayout: LinearLayout? = null
    private var daysText: TextView? = null
    private var hoursText: TextView? = null
    private var minutesText: TextView? = null
    private var secondsText: TextView? = null
    private var retryCount: Int = 0
    private var pausedAt: Long = 0
    private var resumedAt: Long = 0
    private var initialTimeLeftMillis: Long = 0
    private var timeLeftMillis: Long = 0
    private var countDownTimer: CountDownTimer? = null
    private var analytics: AnalyticsTracker? = null
    private var nextChallenge: Challenge? = null

    override fun getScreenName(): String = "Weekly Challenge Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_challenge_main_screen)
        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analytics?.recordEvent(AnalyticsEvent.WEEKLY_CHALLENGE_MAIN_SCREEN_SHOWN)

        fetchWeeklyChallenges(true)
    }

    override fun onPause() {
        super.onPause()
        pausedAt = System.currentTimeMillis()
        cancelCountdown()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when coming back from a stopped state, for example after the user
        // practiced or created a study set from the buttons here. It reloads the progress count
        // with a loading dialog.
        refetchChallengeResult(true)
    }

    override fun onResume() {
        super.onResume()
        resumedAt = System.currentTimeMillis()
        if (currentChallenge != null && currentChallenge?.timestamp != null) {
            val diff = resumedAt - pausedAt
            // pausedAt is 0 on the first onResume after onCreate, so nothing is subtracted there;
            // bindChallengeButtons starts that first countdown instead. Resetting it to 0 below
            // stops a later resume from subtracting the same pause twice.
            if (pausedAt > 0) {
                // CountDownTimer does not run while paused because onPause cancels it. The paused
                // span is taken off the last ticked value so the clock stays in step with real
                // time. For example, 60,000 ms left with a 10,000 ms pause restarts the timer at
                // 50,000 ms.
                timeLeftMillis -= diff
                val timeLeft = timeLeftMillis
                pausedAt = 0
                startCountdown(timeLeft)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupCloseButton() {
        closeButton?.setOnClickListener { onCloseClicked(it) }
    }

    private fun onCloseClicked(it: View?) {
        trackButtonPressed("Leave")
        finish()
    }

    private fun bindViews() {
        prizeDescriptionText = findViewById(R.id.tv_prize_description)
        // The HTML text is first set with an empty link argument; bindEventInfo sets it again with
        // fbUrl once event info is loaded.
        prizeDescriptionText?.setText(HtmlCompat.fromHtml(getString(R.string.weekly_challenge_prize_description_android, ""), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)

        completedDescriptionText = findViewById(R.id.tv_challenge_completed_description)
        completedDescriptionText?.setText(HtmlCompat.fromHtml(getString(R.string.challenge_completed_description_android, ""), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)

        prizesRecycler = findViewById(R.id.rv_prizes)
        cashPriceLayout = findViewById(R.id.ll_cash_price)

        eventDescriptionText = findViewById(R.id.tv_event_description)

        rulesRecycler = findViewById(R.id.rv_rules)
        cashPriceText = findViewById(R.id.tv_cash_price)
        activeDetailLayout = findViewById(R.id.ll_active_challenge_detail)
        activeChallengeIcon = findViewById(R.id.iv_active_challenge_icon)
        activeWeekText = findViewById(R.id.tv_active_challenge_week)
        activeDescriptionText = findViewById(R.id.tv_active_challenge_description)
        endsInText = findViewById(R.id.tv_challenge_ends_in)
        challengeTimeLayout = findViewById(R.id.ll_challenge_time)
        daysText = findViewById(R.id.tv_days)
        hoursText = findViewById(R.id.tv_hour)
        minutesText = findViewById(R.id.tv_minutes)
        secondsText = findViewById(R.id.tv_seconds)
        daysLayout = findViewById(R.id.ll_days)
        colonDaysView = findViewById(R.id.colon_days)
        secondsLayout = findViewById(R.id.ll_seconds)
        colonSecondsView = findViewById(R.id.colon_seconds)
        completedTickIcon = findViewById(R.id.iv_challenge_completed_tick)
        progressLabelText = findViewById(R.id.tv_challenge_progress_count_text)
        progressCountText = findViewById(R.id.tv_challenge_progress_count)
        progressDescriptionText = findViewById(R.id.tv_challenge_progress_description)
        startButton = findViewById(R.id.tv_start_challenge_button)
        upgradeProLayout = findViewById(R.id.ll_upgrade_pro)
        upgradeProButton = findViewById(R.id.tv_upgrade_pro_button)
        activeChallengeView = findViewById(R.id.view_active_challenge)
        nextChallengeLayout = findViewById(R.id.rl_next_challenge)
        nextChallengeIcon = findViewById(R.id.iv_next_challenge)
        nextChallengeText = findViewById(R.id.tv_next_challenge)
        nextChallengeDateText = findViewById(R.id.tv_next_week_challenge_date)
        nextChallengeView = findViewById(R.id.view_next_challenge)
        closeButton = findViewById(R.id.iv_close_button)
        weekCountText = findViewById(R.id.tv_week_count)
    }

    private fun setupViews() {
        bindViews()
        setupCloseButton()
        bindEventInfo()
        updateActiveChallengeViews()
        bindNextChallenge()
        setupRulesList()
    }

    private fun updateActiveChallengeViews() {
        // An id of 0 is treated the same as no current challenge, so the active-challenge block
        // and progress labels are hidden.
        val visible = currentChallenge != null && currentChallenge?.id != 0
        activeChallengeView?.visibility = if (visible) View.VISIBLE else View.GONE
        activeDetailLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        endsInText?.visibility = if (visible) View.VISIBLE else View.GONE
        progressLabelText?.visibility = if (visible) View.VISIBLE else View.GONE
        progressCountText?.visibility = if (visible) View.VISIBLE else View.GONE
        if (currentChallenge != null && currentChallenge?.id != 0) {
            bindActiveChallengeDetails()
        }
    }

    private fun bindActiveChallengeDetails() {
        currentChallenge?.apply {
            if (id != 0) {
                activeWeekText?.text = getString(R.string.active_challenge_week, String.format("%s", id),
                    if (startDate != null) DateUtils.formatDate(startDate ?: 0, "MM/dd") else " ",
                    if (endDate != null) DateUtils.formatDate(endDate ?: 0, "MM/dd") else " ")
            }
            when (type) {
                ChallengeType.COMPLETE_LESSON.type -> {
                    activeChallengeIcon?.visibility = View.VISIBLE
                    activeChallengeIcon?.setImageResource(R.drawable.challenge_icon_lesson)
                    activeDescriptionText?.text = getString(R.string.complete_any_lessons_this_week, (goal ?: 0).toString())
                }
                ChallengeType.CREATE_STUDY_SET.type -> {
                    activeChallengeIcon?.visibility = View.VISIBLE
                    activeChallengeIcon?.setImageResource(R.drawable.challenge_icon_custom_list)
                    activeDescriptionText?.text = getString(R.string.create_study_set_atleast_phrases, (goal ?: 0).toString(), (minPhraseCount ?: 5).toString())
                }
                ChallengeType.INVITE_FRIEND.type -> {
                    activeChallengeIcon?.visibility = View.VISIBLE
                    activeChallengeIcon?.setImageResource(R.drawable.challenge_icon_invite)
                    activeDescriptionText?.text = getString(R.string.invite_friends_to_download_elsa_and_register_for_account, (goal ?: 0).toString())
                }
                ChallengeType.PRACTICE_MINUTES.type -> {
                    activeChallengeIcon?.visibility = View.VISIBLE
                    activeChallengeIcon?.setImageResource(R.drawable.challenge_icon_practice)
                    activeDescriptionText?.text = getString(R.string.practice_minutes_to_be_entered, (goal ?: 0).toString())
                }
                else -> {
                    activeDescriptionText?.visibility = View.GONE
                    activeChallengeIcon?.visibility = View.INVISIBLE
                }
            }

            bindChallengeButtons()
        }
    }

    private fun bindChallengeButtons() {
        if (currentChallenge != null && currentChallenge?.endDate != null && currentChallenge?.timestamp != null) {
            // The remaining time is measured against the challenge's own timestamp rather than the
            // device clock. That only happens when both endDate and timestamp are present;
            // otherwise startCountdown hides the timer.
            initialTimeLeftMillis = DateUtils.getRemainingTime(currentChallenge?.endDate ?: 0, currentChallenge?.timestamp ?: 0)
            startCountdown(initialTimeLeftMillis)
        }
        when {
            currentChallenge?.type == ChallengeType.COMPLETE_LESSON.type -> {
                progressLabelText?.text = getString(R.string.lessons_title)
                progressDescriptionText?.text = getString(R.string.completed_this_week)
                startButton?.text = getString(R.string.start_practicing)
                startButton?.setOnClickListener{ onPracticeClicked(it)}
            }
            currentChallenge?.type == ChallengeType.CREATE_STUDY_SET.type -> {
                progressLabelText?.text = getString(R.string.study_sets)
                progressDescriptionText?.text = getString(R.string.created_this_week)
                startButton?.text = getString(R.string.go_to_study_sets)
                startButton?.setOnClickListener{ onCustomListClicked(it)}
            }
            currentChallenge?.type == ChallengeType.INVITE_FRIEND.type -> {
                progressLabelText?.text = getString(R.string.friends)
                progressDescriptionText?.text = getString(R.string.downloaded_elsa_and_registered_account)
                startButton?.text = getString(R.string.invite_friends)
                startButton?.setOnClickListener{ onInviteClicked(it)}
            }
            currentChallenge?.type == ChallengeType.PRACTICE_MINUTES.type -> {
                progressLabelText?.text = getString(R.string.pl_minutes)
                progressDescriptionText?.text = getString(R.string.practiced_this_week)
                startButton?.text = getString(R.string.start_practicing)
                startButton?.setOnClickListener{ onPracticeMinutesClicked(it)}
            }
            else -> {
                progressLabelText?.visibility = View.GONE
                progressDescriptionText?.visibility = View.GONE
                startButton?.visibility = View.GONE
            }
        }
        // Progress 0 is a placeholder so the views are in a consistent state before
        // refetchChallengeResult returns the real count.
        updateProgress(currentChallenge?.goal ?: 0, 0)
    }

    private fun updateProgress(goal: Int, progress: Int) {
        // Non-Pro users always see a count of "0" and the upgrade prompt, whatever progress was
        // loaded. Start and completion views are hidden for them.
        if (!SubscriptionUtils.isElsaPro()) {
            progressCountText?.text = "0"
            upgradeProLayout?.visibility = View.VISIBLE
            startButton?.visibility = View.GONE
            completedDescriptionText?.visibility = View.GONE
            completedTickIcon?.visibility = View.GONE
            upgradeProButton?.setOnClickListener{ onUpgradeClicked(it)}
        } else {
            progressCountText?.text = progress.toString()
            if (currentChallenge?.type == ChallengeType.COMPLETE_LESSON.type) {
                // The singular form is chosen only when the label currently reads exactly the
                // English plural and progress is 1. For example, "Lessons" with progress 1 becomes
                // "Lesson". A localized plural never matches, so it is left as the resource
                // string.
                progressLabelText?.text = if (StringUtils.equals(progressLabelText?.text.toString().trim(),
                        "Lessons") && progress == 1
                ) "Lesson" else getString(R.string.lessons_title)
            } else if (currentChallenge?.type == ChallengeType.CREATE_STUDY_SET.type) {
                progressLabelText?.text = if (StringUtils.equals(progressLabelText?.text.toString().trim(),
                        "Study Sets") && progress == 1
                ) "Study Set" else getString(R.string.study_sets)
            } else if (currentChallenge?.type == ChallengeType.INVITE_FRIEND.type) {
                progressLabelText?.text = if (StringUtils.equals(progressLabelText?.text.toString().trim(),
                        "Friends") && progress == 1
                ) "Friend" else getString(R.string.friends)
            } else if (currentChallenge?.type == ChallengeType.PRACTICE_MINUTES.type) {
                progressLabelText?.text = if (StringUtils.equals(progressLabelText?.text.toString().trim(),
                        "Minutes") && progress == 1
                ) "Minute" else getString(R.string.pl_minutes)
            }
            // A goal of 0, which is the fallback when goal is null, counts as completed even at
            // progress 0.
            if (progress >= goal) {
                completedTickIcon?.visibility = View.VISIBLE
                upgradeProLayout?.visibility = View.GONE
                startButton?.visibility = View.GONE
                completedDescriptionText?.visibility = View.VISIBLE
            } else {
                completedTickIcon?.visibility = View.GONE
                upgradeProLayout?.visibility = View.GONE
                startButton?.visibility = View.VISIBLE
                completedDescriptionText?.visibility = View.GONE
            }
        }
    }

    private fun onUpgradeClicked(it: View?) {
        trackButtonPressed("Upgrade")
        val intent = Intent(this, UnlockElsaProScreen::class.java)
        intent.putExtra("from.screen", getScreenName())
        ScreenLauncher(this).launch(intent)
    }

    private fun onPracticeClicked(it: View?) {
        trackButtonPressed("Practice")
        PracticeNavigator().startPractice(this)
    }

    private fun onCustomListClicked(it: View?) {
        trackButtonPressed("Custom List")
        startActivity(Intent(this, ExploreStudySetScreenActivity::class.java))
    }

    private fun onInviteClicked(it: View?) {
        trackButtonPressed("Invite")
        val title = getString(R.string.study_english_with_me)
        val shareText = getString(R.string.elsas_award_winning_ai_speech)
        // featureId ties the invite link to this challenge, and the same id is used to count
        // invited friends in refetchChallengeResult.
        InviteFriendsHelper(this, "", title, shareText).shareInviteLink(currentChallenge?.featureId)
    }

    private fun onPracticeMinutesClicked(it: View?) {
        // The goal is included in the button name so analytics can tell apart challenges with
        // different minute targets.
        trackButtonPressed("Practice For ${currentChallenge?.goal ?: 0}")
        PracticeNavigator().startPractice(this)
    }

    private fun bindEventInfo() {
        weeklyChallenges?.let { event ->
            event.eventInfo?.let { info ->
                cashPriceText?.text = "${info.eventPrize ?: ""} ${getString(R.string.cash)}"
                feedbackUrl = info.fbUrl ?: ""
                prizeDescriptionText?.setText(HtmlCompat.fromHtml(getString(R.string.weekly_challenge_prize_description_android, feedbackUrl), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                prizeDescriptionText?.movementMethod = LinkMovementMethod.getInstance()

                completedDescriptionText?.setText(HtmlCompat.fromHtml(getString(R.string.challenge_completed_description_android, feedbackUrl), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                completedDescriptionText?.movementMethod = LinkMovementMethod.getInstance()
                rulesUrl = info.rulesUrl ?: ""
                // The rules list is rebuilt here because rulesUrl was empty when setupViews first
                // built it.
                setupRulesList()
                if(!StringUtils.equals(LocaleUtils.getSelectedDisplayLanguageCode(this), Language.ENGLISH.languageCode)) {
                    cashPriceLayout?.visibility = View.GONE
                    // With a non-English locale the separate cash prize block is hidden, and the
                    // prize and week count are inlined into one HTML description. When the
                    // challenge list is null, 8 is used as the week count.
                    eventDescriptionText?.setText(HtmlCompat.fromHtml(getString(R.string.complete_challenge_win_4_weeks_android, info.eventPrize, (event.challenges?.size ?: 8).toString()), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                }else {
                    cashPriceLayout?.visibility = View.VISIBLE
                    eventDescriptionText?.text = getString(R.string.complete_the_weekly_challenge_for_win)
                    weekCountText?.text = getString(R.string.for_4_weeks, (event.challenges?.size ?: 8).toString())
                }
                if(!info.prizes.isNullOrEmpty()) {
                    // The prizes list is sorted in place by order, which mutates the list held by
                    // the event info. The cast requires it to be an ArrayList at runtime.
                    val prizes = info.prizes as ArrayList<EventPrize>
                    if(prizes.size > 1) {
                        prizes.sortWith(compareBy { it.order })
                    }
                    setupPrizeList(prizes)
                }
            }
        }
    }

    private fun bindNextChallenge() {
        nextChallengeLayout?.visibility = View.VISIBLE
        nextChallengeView?.visibility = View.VISIBLE
        if(nextChallenge != null) {
            nextChallengeDateText?.visibility = View.VISIBLE
            nextChallengeText?.text = getString(R.string.next_week_s_challenge_starts_on)
            if(nextChallenge?.startDate != null) {
                nextChallengeDateText?.text = DateUtils.formatDate(nextChallenge?.startDate ?: 0,
                    "EEEE, MMMM dd")
                // The suffix is appended only when formatting produced a non-empty date string.
                if (!StringUtils.isNullOrEmpty(
                        nextChallengeDateText?.text.toString().trim()
                    )
                ) {
                    val date =
                        DateUtils.formatDate(nextChallenge?.startDate ?: 0, "d")
                    var suffix = ""
                    try {
                        // Day of month without padding, for example "1" for the 1st, is turned
                        // into its ordinal suffix. If the parse fails the suffix stays empty and
                        // the date is shown without it.
                        suffix = DateUtils.getDayOfMonthSuffix(Integer.parseInt(date))
                    } catch (e: Exception) {
                    }
                    nextChallengeDateText?.text = nextChallengeDateText?.text.toString().trim() + suffix
                }
            }else {
                nextChallengeDateText?.visibility = View.GONE
            }
        }else {
            // A null next challenge means the current one is the last week, so the date line is
            // hidden and the final-week text is shown.
            nextChallengeDateText?.visibility = View.GONE
            nextChallengeText?.text = getString(R.string.this_is_final_week_challenge)
        }
    }

    private fun setupPrizeList(prizes: List<EventPrize>) {
        prizesRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        prizesRecycler?.isNestedScrollingEnabled = false
        prizeAdapter = PrizeAdapter(prizes, this)
        prizesRecycler?.adapter = prizeAdapter
    }

    private fun setupRulesList() {
        val rules = ArrayList<String>()
        rules.add(getString(R.string.official_rules_android, rulesUrl))

        rulesRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rulesRecycler?.isNestedScrollingEnabled = false
        rulesAdapter = RulesAdapter(rules)
        rulesRecycler?.adapter = rulesAdapter
    }

    private fun startCountdown(millisInFuture: Long) {
        if (currentChallenge == null || currentChallenge?.endDate == null || currentChallenge?.timestamp == null) {
            endsInText?.visibility = View.GONE
            challengeTimeLayout?.visibility = View.GONE
            return
        }

        // The one-second ticks keep timeLeftMillis current so onResume can rebuild the timer after
        // a pause.
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onFinish() {
                if (!isActivityClosed()) {
                    // The retry budget is shared with fetchWeeklyChallenges, which increments
                    // retryCount on every success or failure. Once more than 3 fetches have run,
                    // an expired timer stops triggering reloads. Only the retry dialog resets the
                    // count to 0.
                    if (retryCount <= 3 && NetworkUtils.isNetworkAvailable()) {
                        // The display is zeroed before the reload so it does not stay on the last
                        // tick, which may have been "01".
                        daysText?.text = "00"
                        hoursText?.text = "00"
                        minutesText?.text = "00"
                        secondsText?.text = "00"
                        fetchWeeklyChallenges(true)
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                timeLeftMillis = millisUntilFinished
                if (!isActivityClosed()) {
                    val timeDetails = TimeUtils.splitMillis(millisUntilFinished)
                    timeDetails?.apply {
                        // Each unit is zero-padded to two digits, for example 5 becomes "05".
                        // Values of 10 or more are shown as they are.
                        daysText?.text = days().toString().let { if(it.length > 1) it else "0${it}"  }
                        hoursText?.text = hours().toString().let { if(it.length > 1) it else "0${it}"  }
                        minutesText?.text = minutes().toString().let { if(it.length > 1) it else "0${it}"  }
                        secondsText?.text = seconds().toString().let { if(it.length > 1) it else "0${it}"  }
                        // Show days while at least one day is left, otherwise show seconds
                        if(days() > 0L) {
                            secondsLayout?.visibility = View.GONE
                            colonSecondsView?.visibility = View.GONE
                            daysLayout?.visibility = View.VISIBLE
                            colonDaysView?.visibility = View.VISIBLE
                        }else {
                            secondsLayout?.visibility = View.VISIBLE
                            colonSecondsView?.visibility = View.VISIBLE
                            daysLayout?.visibility = View.GONE
                            colonDaysView?.visibility = View.GONE
                        }
                    }
                }
            }
        }.start()
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
    }

    private fun fetchWeeklyChallenges(showLoading: Boolean) {
        WeeklyChallengeFetcher().fetch(this, showLoading, false, object : WeeklyChallengeFetcher.FetchListener {
            override fun onSuccess(event: WeeklyChallenges?, challenge: Challenge?, nextChallenge: Challenge?) {
                retryCount++
                if (challenge == null && nextChallenge == null) {
                    AlertUtils.showToast(getString(R.string.something_went_wrong))
                    finish()
                } else {
                    weeklyChallenges = event
                    currentChallenge = challenge
                    this@WeeklyChallengeMainScreen.nextChallenge = nextChallenge
                    setupViews()
                }
                // This can run after finish() above only when challenge is null, in which case
                // nothing is requested.
                if (challenge != null) {
                    refetchChallengeResult(true)
                }
            }

            override fun onFailure() {
                retryCount++
                AlertUtils.showRetryDialog(this@WeeklyChallengeMainScreen, getString(R.string.app_name),
                    getString(R.string.something_went_wrong), RetryDialogListener(this@WeeklyChallengeMainScreen))
            }
        })
    }

    private fun refetchChallengeResult(showLoading: Boolean) {
        // The dialog is created even when showLoading is false, so the handlers can always call
        // isShowing and dismiss on it.
        val progressDialog = AlertUtils.getCustomProgressDialog(this, getString(R.string.loading))
        if (showLoading) {
            progressDialog.show()
        }
        ChallengeType.from(currentChallenge?.type)?.let { challengeType ->
            if (challengeType == ChallengeType.CREATE_STUDY_SET) {
                // When minPhraseCount is null, 5 is used, the same default as the description text
                // in bindActiveChallengeDetails.
                val call = StudySetApiClient.create(30).getCreatedStudySetCount(currentChallenge?.startDate,
                    currentChallenge?.endDate, currentChallenge?.minPhraseCount ?: 5)
                call.enqueue(object : ApiCallback<ChallengeResult?> {
                    override fun onCallResponse(call2: Call<ChallengeResult?>, response: Response<ChallengeResult?>) {
                        handleLoadResponse(progressDialog, response)
                    }
                    override fun onCallFailure(call1: Call<ChallengeResult?>, exc: Throwable) {
                        handleLoadError(progressDialog, showLoading)
                    }
                })
            }else {
                val call = UserServerClient.getApi().let { batchChallenges ->
                    when(challengeType) {
                        ChallengeType.COMPLETE_LESSON -> {
                            batchChallenges.getCompletedLessonCount(currentChallenge?.startDate, currentChallenge?.endDate)
                        }
                        ChallengeType.PRACTICE_MINUTES -> {
                            batchChallenges.getPracticeMinutes(currentChallenge?.startDate, currentChallenge?.endDate)
                        }
                        ChallengeType.INVITE_FRIEND -> {
                            batchChallenges.getInvitedFriendCount(currentChallenge?.featureId,
                                currentChallenge?.startDate, currentChallenge?.endDate)
                        }else -> null
                    }
                }

                call?.enqueue(object : ApiCallback<ChallengeResult?> {
                    override fun onCallResponse(call1: Call<ChallengeResult?>, response: Response<ChallengeResult?>) {
                        handleLoadResponse(progressDialog, response)
                    }

                    override fun onCallFailure(call1: Call<ChallengeResult?>, exc: Throwable) {
                        handleLoadError(progressDialog, showLoading)
                    }
                })
            }
        } ?: run {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    class RetryDialogListener(val screen: WeeklyChallengeMainScreen) : AlertUtils.DialogListener {
        /**
         * A user retry restarts the fetch budget used by the countdown's onFinish.
         */
        override fun onPositiveClick() {
            screen.retryCount = 0
            screen.fetchWeeklyChallenges(true)
        }
        override fun onNegativeClick() {
            screen.finish()
        }
    }

    private fun handleLoadError(progressDialog: LoadingDialog, showLoading: Boolean) {
        // Callbacks can arrive after the screen is closed; touching views or dialogs then is
        // skipped.
        if (isActivityClosed()) {
            return
        }
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        // The error is shown only for loads that displayed a loading dialog.
        if (showLoading) {
            ErrorUtils.showError(true)
        }
    }

    private fun handleLoadResponse(progressDialog: LoadingDialog, response: Response<ChallengeResult?>?) {
        if (isActivityClosed()) {
            return
        }
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        val body = response?.body()
        // Progress is updated only for a successful response with a body; a null count is read as
        // 0.
        if (response != null && response.isSuccessful && body != null) {
            onProgressLoaded(body.count ?: 0)
        }
    }

    private fun onProgressLoaded(progress: Int) {
        currentChallenge?.apply {
            updateProgress(goal ?: 0, progress)
        }
    }

    private fun trackButtonPressed(buttonName: String) {
        analytics?.let { analytics ->
            val values = HashMap<String, Any>()
            // An empty button name sends the event without the "Button Pressed" parameter.
            if(!StringUtils.isNullOrEmpty(buttonName)) {
                values["Button Pressed"] = buttonName
            }

            analytics.recordEventWithParams(AnalyticsEvent.WEEKLY_CHALLENGE_MAIN_SCREEN_ACTION, values)
        }
    }

    /**
     * PrizeAdapter binds each EventPrize to a row. Titles are resolved through titleKey, with the
     * generic prizes string as the fallback.
     */
    class PrizeAdapter(private val prizeList: List<EventPrize>,
                       private val activity: Activity) : RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrizeViewHolder {
            return PrizeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_weekly_prize_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: PrizeViewHolder, position: Int) {
            prizeList.get(position).apply {
                holder.amountTextView.text = prize
                holder.prizeTextView.text = StringUtils.getStringFromKey(activity, titleKey, activity.getString(R.string.prizes))
                ViewUtils.loadImage(activity, holder.iconView, Uri.parse(iconUrl), -1)

                // Every prize except the last gets a 16dp bottom gap.
                if(position != prizeList.size - 1) {
                    ViewUtils.setMargins(holder.rootLayout, 0, 0,
                        0, ViewUtils.convertDpToPixel(16F, holder.rootLayout.context).roundToInt())
                }else {
                    // Set margin 0 for the last item
                    ViewUtils.setMargins(holder.rootLayout, 0, 0, 0, 0)
                }

            }
        }

        /**
         * Each position gets its own view type, so holders are never reused across positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return prizeList.size
        }

        class PrizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: LinearLayout = itemView.findViewById(R.id.ll_root)
            val iconView: ImageView = itemView.findViewById(R.id.iv_prize_icon)
            val prizeTextView: TextView = itemView.findViewById(R.id.tv_prize_text)
            val amountTextView: TextView = itemView.findViewById(R.id.tv_prize_amount)

        }
    }

    /**
     * RulesAdapter renders each rule as HTML with clickable links, using 25dp side margins.
     */
    class RulesAdapter(val rules: List<String>?) : RecyclerView.Adapter<RulesAdapter.RulesViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RulesViewHolder {
            return RulesViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_weekly_challenge_rules, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RulesViewHolder, position: Int) {
            // A null rules list binds an empty string, though getItemCount returns 0 in that case.
            val rule = rules?.get(position) ?: ""
            holder.ruleTextView.setText(HtmlCompat.fromHtml(rule, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            holder.ruleTextView.movementMethod = LinkMovementMethod.getInstance()

            if(position != (rules?.size ?: -1)) {
                ViewUtils.setMargins(holder.rootLayout,
                    ViewUtils.convertDpToPixel(25F, holder.rootLayout.context).roundToInt(),
                    0,
                    ViewUtils.convertDpToPixel(25F, holder.rootLayout.context).roundToInt(),
                    ViewUtils.convertDpToPixel(12F, holder.rootLayout.context).roundToInt())
            }else {
                ViewUtils.setMargins(holder.rootLayout,
                    ViewUtils.convertDpToPixel(25F, holder.rootLayout.context).roundToInt(),
                    0,
                    ViewUtils.convertDpToPixel(25F, holder.rootLayout.context).roundToInt(),
                    0)
            }
        }

        /**
         * Each position gets its own view type, so holders are never reused across positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return rules?.size ?: 0
        }

        class RulesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout : LinearLayout = itemView.findViewById(R.id.ll_root)
            val ruleTextView: TextView = itemView.findViewById(R.id.tv_rule)
        }
    }
}
