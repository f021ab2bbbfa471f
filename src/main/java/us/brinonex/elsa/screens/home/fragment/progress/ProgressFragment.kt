package us.brinonex.elsa.screens.home.fragment.progress

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.FacebookSdk

import java.io.File
import java.util.Calendar

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.Module
import us.brinonex.elsa.api.content.server.model.Theme
import us.brinonex.elsa.api.content.server.model.assessment.SkillPercentage
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen
import us.brinonex.elsa.screens.helper.AssessmentTestHelper
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.screens.helper.DayStatsHandler
import us.brinonex.elsa.screens.helper.HomeScreenHelper
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.helper.ProfileActivityHelper
import us.brinonex.elsa.screens.helper.ProfilePicHandler
import us.brinonex.elsa.screens.helper.ProfileScreenV3Handler
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.iap.UnlockElsaProScreen
import us.brinonex.elsa.screens.level.LevelsScreenActivity
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.user.FacebookUserProfile
import us.brinonex.elsa.user.UserProfile
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

/**
 * All Progress Screen UI and logic related code goes here.
 */

class ProgressFragment : Fragment() {
    private var planetView: ImageView? = null
    private var profilePicHandler: ProfilePicHandler? = null
    private var userProfile: UserProfile? = null
    private var profileActivityHelper: ProfileActivityHelper? = null
    private var dayStatsHandler: DayStatsHandler? = null
    private var screenBase: ScreenBase? = null
    private var preference: Preference? = null
    private var nativePercentageView: TextView? = null
    private var proficiencyLevel = ""
    private var proficiencyView: TextView? = null
    private var levelScreenHelper: LevelScreenHelper? = null
    private var dataReady = false
    private var soundProficiencyLayout: LinearLayout? = null
    private var avgProficiencyLayout: LinearLayout? = null
    private var detailTestScoreLayout: LinearLayout? = null
    private var displayName: TextView? = null
    private var paidProfileStatus: TextView? = null
    private var upgradeToProLayout: RelativeLayout? = null
    private var profileImage: ImageView? = null

    //find your level
    private var learningPlantLayout: RelativeLayout? = null
    private var findYourLevelButton: TextView? = null

    //Daily progress elements
    private var lessonFinishedCount: TextView? = null
    //footer
    private var dailyProgressBar: CircularProgressBarRoundedCorners? = null
    private var progressBar1: CircularProgressBarRoundedCorners? = null
    private var progressBar2: CircularProgressBarRoundedCorners? = null
    private var progressBar3: CircularProgressBarRoundedCorners? = null
    private var progressBar4: CircularProgressBarRoundedCorners? = null
    private var progressBar5: CircularProgressBarRoundedCorners? = null
    private var progressBar6: CircularProgressBarRoundedCorners? = null
    private var progressBar7: CircularProgressBarRoundedCorners? = null

    private var progressLabel1: TextView? = null
    private var progressLabel2: TextView? = null
    private var progressLabel3: TextView? = null
    private var progressLabel4: TextView? = null
    private var progressLabel5: TextView? = null
    private var progressLabel6: TextView? = null
    private var progressLabel7: TextView? = null
    //next lesson card
    private var lessonLabel: TextView? = null

    private var nextLessonLayout: View? = null
    private var moduleTitle: TextView? = null
    private var lessonName: TextView? = null
    private var todaysGoalTitle: TextView? = null
    private var finishLessonsTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference = GlobalContext.get(GlobalContext.PREFS)
        profilePicHandler = ProfilePicHandler(activity as? ScreenBase)
        userProfile = preference?.userProfile
        profileActivityHelper = ProfileActivityHelper(activity as ScreenBase)
        dayStatsHandler = DayStatsHandler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_progress, container, false)
        profileImage = rootView.findViewById(R.id.profile_image)
        displayName = rootView.findViewById(R.id.display_name)
        paidProfileStatus = rootView.findViewById(R.id.paid_profile_status)
        upgradeToProLayout = rootView.findViewById(R.id.upgrade_to_pro_layout)
        nativePercentageView = rootView.findViewById(R.id.tv_native_percentage)
        proficiencyView = rootView.findViewById(R.id.tv_proficiency)
        //placeholder to shwo findYourLevel or proficiency card
        learningPlantLayout = rootView.findViewById(R.id.learning_plan_layout)
        planetView = rootView.findViewById(R.id.planet_view)

        detailTestScoreLayout = rootView.findViewById(R.id.detail_test_score)
        soundProficiencyLayout = rootView.findViewById(R.id.ll_sound_proficiency)
        avgProficiencyLayout = rootView.findViewById(R.id.ll_avg_proficiency)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenBase = activity as? ScreenBase
        dataReady = true
        populateData()
    }

    //populate the progress data
    fun populateData() {
        // dataReady turns true only in onViewCreated. Until then calls from outside do nothing,
        // because the views are not bound yet.
        if (!dataReady) {
            return
        }
        loadProfilePicture()
        updateProfileViews()
        populateScoreSection()
        fetchData()

        // Results count only when the first assessment test has a non-empty result list. Later
        // tests are not looked at.
        if (hasAssessmentResults()) {
            addDailyGoalView()
            populateDailyGoal()
        } else {
            showFindLevelCard()
        }
    }

    /**
     * Any null along the chain means no results, so the find-level card is shown.
     */
    private fun hasAssessmentResults(): Boolean {
        val userState = preference?.userState
        return (userState != null && userState.assessmentTests != null && !userState.assessmentTests.isEmpty())
                && (userState.assessmentTests?.get(0)?.results != null && !userState.assessmentTests?.get(0)?.results.isNullOrEmpty() )
    }

    private fun loadProfilePicture() {
        profilePicHandler?.checkFetchStatus(preference)
        //load  profile picture from local directory, if doesn't exist load from facebook url or default drawable
        if (isProfilePictureMissing()) {
            if (userProfile?.userType == UserProfileType.FACEBOOK_USER) {
                // The large Graph API picture is loaded while its upload status is checked. The
                // default icon is the placeholder.
                val url = "https://graph.facebook.com/" + (userProfile as FacebookUserProfile).facebookId + "/picture?type=large"
                profilePicHandler?.checkFbProfilePicUploadStatus(preference, url)
                val uri = Uri.parse(url)
                ViewUtils.setGlideRoundImage(activity, profileImage, uri, R.drawable.profile_default_icon)
            } else {
                // A detached fragment throws here instead of showing the default icon.
                profileImage?.setImageDrawable(ContextCompat.getDrawable(activity ?: throw NullPointerException(), R.drawable.profile_default_icon))
            }
        } else {
            val profilePicDir = File(AppDirectoryPath.PROFILE_PICTURE_PATH).listFiles()
            // The non-null assertion holds because isProfilePictureMissing just saw a non-empty
            // listing. The first file listed is used, and listFiles gives no ordering guarantee.
            val fileUrl = "file://" + profilePicDir!![0].absolutePath
            val uri = Uri.parse(fileUrl)
            ViewUtils.setGlideRoundImage(activity, profileImage, uri, R.drawable.profile_default_icon)
        }

        // Without media permission, the permission is requested first and the dialog opens only
        // once it is granted.
        profileImage?.setOnClickListener {
            if (screenBase!=null &&(screenBase as ScreenBase).isMediaAccessPermissionsGranted()) {
                profileActivityHelper?.showEditProfilePictureDialog()
            } else {
                screenBase?.requestMediaAccessPermissions(object : ScreenBase.PermissionsListener {
                    override fun onPermissionsGranted() {
                        profileActivityHelper?.showEditProfilePictureDialog()
                    }

                    override fun onPermissionsRejected() {
                        AlertUtils.showToast(getString(R.string.media_access_permission_denied))
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only codes 1 to 3 with RESULT_OK are forwarded. Cancelled picks and other codes are
        // ignored.
        when {
            // profile picture requests handled by ProfileActivityHelper
            (requestCode == 3
                    || requestCode == 2
                    || requestCode == 1) && resultCode == Activity.RESULT_OK -> {
                profileActivityHelper?.onActivityResult(requestCode, resultCode, data, profileImage)
            }
        }
    }

    private fun getSubscriptionLabel(): String {
        var subscriptionDate: String
        when {
            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.MONTHLY_MEMBERSHIP //1month
            -> subscriptionDate = getString(R.string.elsa_pro_one_month)

            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.QUARTERLY_MEMBERSHIP //3month
            -> subscriptionDate = getString(R.string.elsa_pro_three_month)

            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.SIX_MONTH_MEMBERSHIP //6month
            -> subscriptionDate = getString(R.string.elsa_pro_six_month)

            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.ANNUAL_MEMBERSHIP//12month
            -> subscriptionDate = getString(R.string.elsa_pro_one_year)

            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.LIFETIME_MEMBERSHIP // forever
            -> subscriptionDate = getString(R.string.elsa_pro_lifetime)
            SubscriptionUtils.getCurrentSubscriptionTitle() == SubscriptionUtils.CREDIT_MEMBERSHIP
            -> subscriptionDate = getString(R.string.elsa_pro_credit)
            else -> subscriptionDate = ""
        }

        // append the expiry date for every membership except lifetime.
        if (SubscriptionUtils.getCurrentSubscriptionTitle() != SubscriptionUtils.LIFETIME_MEMBERSHIP)
            // Every title except lifetime gets the expiry appended, including an unknown one. An
            // unmatched title therefore yields " <date> <postfix>" with a leading space.
            subscriptionDate = subscriptionDate + " " + getProExpiryDate() + " " + getString(R.string.elsa_pro_post_fix)
        return subscriptionDate
    }

    private fun getProExpiryDate(): String {
        val calendar = Calendar.getInstance()
        // The expiry is today plus the remaining days, e.g. Jan 25 + 10 gives Feb 4.
        // Calendar.MONTH is zero-based, so 1 is added before localising.
        calendar.add(Calendar.DAY_OF_MONTH, SubscriptionUtils.getProDaysRemaining())
        val monthName = DateUtils.getLocalizedMonth(calendar.get(Calendar.MONTH) + 1, activity)
        return "$monthName ${calendar.get(Calendar.DAY_OF_MONTH)}, ${calendar.get(Calendar.YEAR)}"
    }

    //update profile views and user details
    private fun updateProfileViews() {
        val userSessionInfo = preference?.userSessionInfo
        when {
            SubscriptionUtils.isElsaPro() -> {
                upgradeToProLayout?.visibility = View.GONE
                paidProfileStatus?.visibility = View.VISIBLE
                paidProfileStatus?.text = getSubscriptionLabel()
            }
            else -> {
                upgradeToProLayout?.visibility = View.VISIBLE
                paidProfileStatus?.visibility = View.GONE
                upgradeToProLayout?.setOnClickListener {
                    when {
                        // Logged-in users go to the upgrade screen and logged-out sessions go to
                        // sign-in. A null session makes the tap do nothing.
                        userSessionInfo?.isUserLoggedIn() == true -> openUpgradeScreen()
                        userSessionInfo != null -> openSignInScreen()
                    }
                }
            }
        }
        // With no profile or user type, the display name is left untouched.
        val userType = userProfile?.userType ?: return
        if (userType == UserProfileType.FACEBOOK_USER) {
            if (userProfile?.username.isNullOrEmpty()) {
                val facebookUserProfile = preference?.facebookUserProfile
                // Shown only when the stored Facebook name is non-empty. Otherwise the name view
                // stays hidden and nothing is sent to the server.
                displayName?.visibility  = if(facebookUserProfile?.facebookName?.isNotEmpty()==true) View.VISIBLE else View.GONE
                if (!facebookUserProfile?.facebookName.isNullOrEmpty()) {
                    displayName?.text = facebookUserProfile?.facebookName
                    // The Facebook name is sent to the server as the username. The stored profile
                    // changes only on a successful response, and failures are ignored silently.
                    updateUserAccount(facebookUserProfile?.facebookName)
                }

            } else {
                displayName?.text = userProfile?.username
            }
        } else {
            // The name is shown only when a username exists.
            displayName?.visibility  = if(!StringUtils.isNullOrEmpty(userProfile?.username)) View.VISIBLE else View.GONE
            displayName?.text = userProfile?.username
        }
    }

    //update the user account with the username, uses user API
    private fun updateUserAccount(username: String?) {
        if (username != null) {
            val userServerInterface = UserServerClientConfig.getUserServerInterface()
            val accUpgradeBody = AccountUpgradeBody(username, null, null, null, null, null, null, null, null,
                    null, null, null, null, null)
            // A fresh Preference from the activity is used by the callback instead of the
            // fragment's field.
            val preference = Preference(activity)
            userServerInterface.accountUpgradeCall(accUpgradeBody).enqueue(object : CustomCallback<AccountUpgradeResult>() {

                override fun response(call: Call<AccountUpgradeResult>?, response: Response<AccountUpgradeResult>?) {
                    if (response?.isSuccessful == true) {
                        val userProfile = preference.userProfile
                        userProfile.username = username
                        preference.updateUserProfile(userProfile)
                    }
                }

                override fun failure(call: Call<AccountUpgradeResult>?, t: Throwable?) {
                }
            })
        }
    }

    private fun getNativeSpeakerPercentage(): Float {
        var percentage = -1f
        val userState = preference?.userState
        var isBootstrap = false
        // The global score holder is read only when a user state exists. Without one the result
        // stays -1.
        val globalScoreHolder = if (userState != null) {
            preference?.globalScoreHolder
        } else
            null

        if (userState != null && globalScoreHolder != null) {
            percentage = globalScoreHolder.globalNativeSpeakerPercentage
            isBootstrap = globalScoreHolder.isBootstrap
        }

        // Make sure the percent is > 0
        if (percentage <= 0 || isBootstrap) {
            percentage = -1f
        }
        return percentage
    }

    /*
    *
    * Main progress screen elements displayed only user have assessment result.
    * daily goal view hierarchy created dynamically as it has informations related to dailyLesson.
     */
    private fun populateDailyGoal() {
        val todayHelper = TodayHelper(screenBase)
        // A new handler is built on each populate so the seven-day and today counts reflect
        // current stats. The tracker reads the same field.
        dayStatsHandler = DayStatsHandler()
        // A null handler gives an empty map, which leaves all day bars unset.
        val dailyStats = dayStatsHandler?.lessonCountForLastSevenDays ?: LinkedHashMap()
        // The daily ring is drawn at 10dp and each day ring at 2dp.
        styleProgressBar(dailyProgressBar, 10f)
        styleProgressBar(progressBar1, 2f)
        styleProgressBar(progressBar2, 2f)
        styleProgressBar(progressBar3, 2f)
        styleProgressBar(progressBar4, 2f)
        styleProgressBar(progressBar5, 2f)
        styleProgressBar(progressBar6, 2f)
        styleProgressBar(progressBar7, 2f)

        val dailyGoalHelper = DailyGoalHelper()
        val dailyLesson = dailyGoalHelper.getDailyLesson()
        // Integer division: a goal of 3 gives 33 per lesson, so three finished lessons show 99,
        // not 100. A dailyLesson of 0 would throw ArithmeticException here, so the goal must be at
        // least 1.
        val progressFraction = (100 / dailyLesson)

        if (dailyStats.isNotEmpty()) {
            var i = 1
            // Days fill bars 1 to 7 in the map's iteration order. Entries after the seventh match
            // no branch and are dropped. An empty or null day name shows 's' as its initial.
            dailyStats.forEach { (t, u) ->
                val dayInitial = (if(!t.isNullOrEmpty())t[0] else 's' ).toString()
                when (i) {
                    1 -> {
                        progressLabel1?.text = dayInitial
                        progressBar1?.progress = ((u) * progressFraction).toFloat()
                    }
                    2 -> {
                        progressLabel2?.text = dayInitial
                        progressBar2?.progress = ((u) * progressFraction).toFloat()
                    }
                    3 -> {
                        progressLabel3?.text = dayInitial
                        progressBar3?.progress = ((u) * progressFraction).toFloat()
                    }
                    4 -> {
                        progressLabel4?.text = dayInitial
                        progressBar4?.progress = ((u) * progressFraction).toFloat()
                    }
                    5 -> {
                        progressLabel5?.text = dayInitial
                        progressBar5?.progress = ((u) * progressFraction).toFloat()
                    }
                    6 -> {
                        progressLabel6?.text = dayInitial
                        progressBar6?.progress = ((u) * progressFraction).toFloat()
                    }
                    7 -> {
                        progressLabel7?.text = dayInitial
                        progressBar7?.progress = ((u) * progressFraction).toFloat()
                    }
                }
                i += 1
            }
        }

        val lessonFinishedToday = dayStatsHandler?.lessonsFinishedToday ?: 0
        // Both 0 and 1 use the singular label.
        lessonLabel?.text = if (lessonFinishedToday <= 1) "Lesson" else "Lessons"
        lessonFinishedCount?.text = TextUtils.concat(lessonFinishedToday.toString() + "/" + dailyLesson)
        dailyProgressBar?.progress = ((lessonFinishedToday) * progressFraction).toFloat()
        todaysGoalTitle?.text = getString(if (lessonFinishedToday < dailyLesson) R.string.todays_goal else R.string.finished_todays_goal)
        // Before the goal is met the text asks for dailyLesson lessons; afterwards it invites more
        // practice.
        var finishLessonGoal = if (lessonFinishedToday < dailyLesson)getString(R.string.finish_5_lessons, dailyLesson.toString()) else getString(R.string.practice_more_lessons)
        // The goal string is plural in form. For a goal of one unfinished lesson, "Lessons" is
        // swapped for "Lesson".
        if(lessonFinishedToday < dailyLesson && dailyLesson == 1 && finishLessonGoal.contains("Lessons")){
            finishLessonGoal = finishLessonGoal.replace("Lessons","Lesson")
        }
        finishLessonsTitle?.text = finishLessonGoal

        val nextLessonInfo = todayHelper.findNextLesson()
        // Hidden by default and shown only when a next lesson exists, so a stale card from an
        // earlier populate does not remain.
        nextLessonLayout?.visibility = View.GONE
        if (nextLessonInfo != null) {
            // The theme name is shown while the goal is open; once it is met a generic "next
            // lesson" title replaces it.
            moduleTitle?.text = if (lessonFinishedToday < dailyLesson) nextLessonInfo.themeName else getString(R.string.next_lesson)
            val lang = LocaleHelper.getSelectedDisplayLanguageCode(activity)
            val nextLesson = nextLessonInfo.lesson.getNameI18n(lang) + " - " + nextLessonInfo.lesson.getTitleI18n(lang)
            lessonName?.text = nextLesson
            nextLessonLayout?.visibility = View.VISIBLE
            nextLessonLayout?.setOnClickListener {
                val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                if (analyticsTracker != null) {
                    val params = HashMap<String, Any?>()
                    params["Module Id"] = nextLessonInfo.lesson.moduleId
                    params["Level Id"] = nextLessonInfo.lesson.lessonId
                    params["From"] = "Elsa Progress Screen"
                    analyticsTracker.recordEventWithParams(AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, params)
                }

                trackProgressScreenShownEvent("Lesson")
                val homeScreenHelper = HomeScreenHelper(screenBase)
                homeScreenHelper.openLevelListScreenAndLesson(nextLessonInfo.module, nextLessonInfo.lesson, true, PROGRESS_FRAGMENT_REQUEST_CODE)
            }
        }
    }

    private fun populateScoreSection() {
        val percent = getNativeSpeakerPercentage()
        // This flag only hides the average layout. The text below is computed again from the same
        // sentinel.
        val percentage: String? = if (percent == -1f) "N/A" else ScoreFormatter.getRoundedStringPercent(percent)
        if(percentage?.contentEquals("N/A")!!)
            avgProficiencyLayout?.visibility = View.GONE
        else
            avgProficiencyLayout?.visibility = View.VISIBLE
        nativePercentageView?.text = if (percent == -1f) "N/A" else ScoreFormatter.getRoundedStringPercent(percent)
        levelScreenHelper = LevelScreenHelper(screenBase)
        // With no score, -1 is passed as the level input.
        proficiencyLevel = levelScreenHelper!!.getProficiencyLevel(percent.toInt())
        proficiencyView?.text = proficiencyLevel
    }

    private fun fetchData() {
        if (!dataReady) {
            return
        }
        // Rows are cleared first so repeated populateData calls do not stack duplicate skill rows.
        detailTestScoreLayout?.removeAllViews()
        var topicWiseScore = AssessmentTestHelper(activity)
        val skillPercentage = topicWiseScore.skills
        if (skillPercentage != null && !skillPercentage.isEmpty()) {
            soundProficiencyLayout!!.visibility = View.VISIBLE
            for (skills in skillPercentage) {
                addSkillRow(skills)
            }
        } else if(soundProficiencyLayout != null && soundProficiencyLayout!!.visibility == View.VISIBLE){
            soundProficiencyLayout!!.visibility = View.GONE
        }
    }

    private fun addSkillRow(skillsItem: SkillPercentage?) {
        if (skillsItem == null)
            return

        val inflater = LayoutInflater.from(context)
        // The row is inflated against the container's parent only to resolve layout params. It is
        // not attached there, and it is added to detailTestScoreLayout at the end.
        val view1 = inflater.inflate(R.layout.progress_assessment_result_detail, detailTestScoreLayout?.parent as ViewGroup, false)
        // Zero is shown literally as "0%". Other values go through the rounding formatter.
        val percentage = if (skillsItem.percentage == 0f) "0%" else ScoreFormatter.getRoundedStringPercent(skillsItem.percentage)

        val skillsName: TextView = view1.findViewById<View>(R.id.tv_skill_name) as TextView
        val skillsPercentage: TextView = view1.findViewById<View>(R.id.tv_skill_percentage) as TextView
        skillsName.text = skillsItem.name
        skillsPercentage.text = percentage
        //Horizontal progress of app
        val horizontalProgressBar = view1.findViewById<ProgressBar>(R.id.horizontalProgressbar)
        horizontalProgressBar.secondaryProgress = 100
        horizontalProgressBar.max = 100
        horizontalProgressBar.progress = skillsItem.percentage.toInt()
        val planet = view1.findViewById<ImageView>(R.id.iv_planet)
        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val thememodels: Theme? = contentHolder?.getThemeFromId(skillsItem.skillId)
        // A missing icon link becomes an empty string, so Glide gets an empty URI and falls back
        // to the placeholder drawable.
        val thumbnailUrl = if (!StringUtils.isNullOrEmpty(thememodels?.iconLink)) thememodels?.iconLink else ""
        val uri = Uri.parse(thumbnailUrl)
        ViewUtils.setGlideImage(activity, planet, uri, R.drawable.planet_placeholder)

        //get the proficiency
        val proficiencyText = levelScreenHelper?.getProficiencyLevel(skillsItem.percentage.toInt())
        val skillProficiency = view1.findViewById<TextView>(R.id.tv_proficiency_level)
        skillProficiency.text = proficiencyText

        //layout containing black separator for various proficiency.
        val ll_seperate = view1.findViewById<LinearLayout>(R.id.ll_black_separate)
        val levelModelList = levelScreenHelper?.levelScreenModelList
        if (levelModelList != null) {
            // Separator weights share a total of 100. Each non-final level gets a cell sized by
            // its score span, with a 4px black bar at its end edge. Levels 0-30, 30-60, 60-100
            // give bars at 30% and 60%. The last level is skipped so no bar sits at the far right.
            ll_seperate.weightSum = 100f
            for (i in 0 until levelModelList.size) {
                if (!(levelModelList.size - 1 == i)) {
                    val layout = LinearLayout(activity)
                    val linear = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                    linear.weight = (levelModelList[i].end_score - levelModelList[i].startScore).toFloat()
                    layout.gravity = Gravity.END
                    layout.layoutParams = linear
                    val view = View(activity)
                    view.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.black))
                    val params = ViewGroup.LayoutParams(4, LinearLayout.LayoutParams.MATCH_PARENT)
                    layout.addView(view, params)
                    ll_seperate.addView(layout)
                }
            }
        }
        val info = view1.findViewById<LinearLayout>(R.id.ll_sound_item)
        info.setOnClickListener {
            trackProgressScreenShownEvent("Planet")
            //open the module details on click of linear layout
            openModuleList(contentHolder.getModulesFromThemeId(thememodels?.themeId))
        }
        detailTestScoreLayout?.addView(view1)
    }

    private fun openModuleList(test: List<Module>) {
        val openLevelListScreenIntent = Intent(activity, LevelsScreenActivity::class.java)
        val arrayList = ArrayList<String>()
        // Only module ids are passed, in list order, under the key the levels screen reads.
        test.forEach { module -> arrayList.add(module.moduleId) }
        openLevelListScreenIntent.putStringArrayListExtra("modules.array.key", arrayList)
        // Started from the activity with the shared request code, so the result goes to the
        // activity.
        activity?.startActivityForResult(openLevelListScreenIntent, PROGRESS_FRAGMENT_REQUEST_CODE)
    }


    //Displays find your level card.
    private fun showFindLevelCard() {
        //shwo the planet view in empty state.
        planetView?.visibility = View.VISIBLE
        // The 16dp top margin applies only when the layout's params are RelativeLayout params.
        val params = learningPlantLayout?.layoutParams as? RelativeLayout.LayoutParams
        params?.setMargins(0, ViewUtils.convertDpToPixel(16f,activity).toInt(),0,0)
        learningPlantLayout?.layoutParams = params
        val inflater = layoutInflater
        // Inflated against the fragment root for layout params only, so it must run after
        // onCreateView.
        val detailFindYourLevelLayout = inflater.inflate(R.layout.profile_screen_v3_learning_layout, view as ViewGroup, false)
        //view objects are initialized before binding any OnClickListener to avoid the null pointer exception
        findYourLevelButton = detailFindYourLevelLayout?.findViewById(R.id.find_your_level_now_button)
        findYourLevelButton?.setOnClickListener{
            // Input is disabled around the launch so a double tap cannot open two assessment
            // screens.
            if (ViewUtils.isUserInputDisabled()) {
                return@setOnClickListener
            }
            ViewUtils.disableUserinput()
            trackProgressScreenShownEvent("Test")
            activity?.startActivityForResult(Intent(activity, AssessmentIntroScreen::class.java), PROGRESS_FRAGMENT_REQUEST_CODE)
            ViewUtils.enableUserInput()
        }
        // This replaces whatever card the layout held, either the daily-goal view or an earlier
        // find-level card.
        learningPlantLayout?.removeAllViews()
        learningPlantLayout?.addView(detailFindYourLevelLayout)
    }

    private fun openUpgradeScreen() {
        val params = HashMap<String, Any?>()
        params["From"] = "Progress Screen"
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_BUTTON_PRESSED, params)
        val upgradeToProIntent = Intent(activity, UnlockElsaProScreen::class.java)
        // The source extra says "Profile Screen", while the analytics event says "Progress
        // Screen".
        upgradeToProIntent.putExtra("from.screen", "Profile Screen")
        activity?.startActivityForResult(upgradeToProIntent, PROGRESS_FRAGMENT_REQUEST_CODE)
    }

    private fun openSignInScreen() {
        val signInIntent = Intent(activity, SignInSignUpScreenActivity::class.java)
        // These flags start sign-in in upgrade mode outside onboarding.
        signInIntent.putExtra("upgrade.to.pro", true)
        signInIntent.putExtra("sign.in.screen.key", false)
        signInIntent.putExtra("is.onboarding.game", false)
        activity?.startActivity(signInIntent)
    }

    private fun isProfilePictureMissing(): Boolean {
        val profilePicDir = File(AppDirectoryPath.PROFILE_PICTURE_PATH).listFiles()
        // A missing directory (null listing) or an empty one both count as no local picture.
        return profilePicDir == null || profilePicDir.isEmpty()
    }

    // Function to show the Daily Goal View
    private fun addDailyGoalView() {
        val inflater = layoutInflater
        // Shares learningPlantLayout with the find-level card. The planet image is hidden because
        // this card takes its place.
        val detailLayout = inflater.inflate(R.layout.profile_screen_v3_daily_goal_layout, view as ViewGroup, false)
        planetView?.visibility = View.GONE
        //view objects are initialized before binding any OnClickListener to avoid the null pointer exception
        lessonFinishedCount = detailLayout?.findViewById(R.id.lesson_finished_count)

        //ProgressBar
        dailyProgressBar = detailLayout?.findViewById(R.id.circularProgressbar)
        progressBar1 = detailLayout?.findViewById(R.id.progress_bar_1)
        progressBar2 = detailLayout?.findViewById(R.id.progress_bar_2)
        progressBar3 = detailLayout?.findViewById(R.id.progress_bar_3)
        progressBar4 = detailLayout?.findViewById(R.id.progress_bar_4)
        progressBar5 = detailLayout?.findViewById(R.id.progress_bar_5)
        progressBar6 = detailLayout?.findViewById(R.id.progress_bar_6)
        progressBar7 = detailLayout?.findViewById(R.id.progress_bar_7)
        progressLabel1 = detailLayout?.findViewById(R.id.progress_1)
        progressLabel2 = detailLayout?.findViewById(R.id.progress_2)
        progressLabel3 = detailLayout?.findViewById(R.id.progress_3)
        progressLabel4 = detailLayout?.findViewById(R.id.progress_4)
        progressLabel5 = detailLayout?.findViewById(R.id.progress_5)
        progressLabel6 = detailLayout?.findViewById(R.id.progress_6)
        progressLabel7 = detailLayout?.findViewById(R.id.progress_7)
        lessonLabel = detailLayout?.findViewById(R.id.lesson_text)

        nextLessonLayout = detailLayout?.findViewById(R.id.next_lesson_layout)
        moduleTitle = detailLayout?.findViewById(R.id.module_title)
        lessonName = detailLayout?.findViewById(R.id.lesson_name)
        todaysGoalTitle = detailLayout?.findViewById(R.id.todays_goal_title)
        finishLessonsTitle = detailLayout?.findViewById(R.id.finish_lessons_title)

        // Previous content is removed so only one card shows.
        learningPlantLayout?.removeAllViews()
        learningPlantLayout?.addView(detailLayout)
    }

    private fun styleProgressBar(progressBar: CircularProgressBarRoundedCorners?, widthDp: Float) {
        // Returns without styling when the fragment is detached, since colour lookups need a
        // context.
        val unwrappedContext = activity ?: return
        progressBar?.useRoundedCorners(true)
        progressBar?.useGradientColors(true)
        val gradientColors = intArrayOf(ContextCompat.getColor(unwrappedContext, R.color.profile_v3_progress_gradient_1),
                ContextCompat.getColor(unwrappedContext, R.color.profile_v3_progress_gradient_2))
        progressBar?.setGradientColors(gradientColors)
        progressBar?.setBackgroundColor(ContextCompat.getColor(unwrappedContext, R.color.profile_v3_day_progress_bg_color))
        progressBar?.setProgressWidth(ViewUtils.convertDpToPixel(widthDp, FacebookSdk.getApplicationContext()))
    }

    override fun onDestroyView() {
        dataReady = false
        super.onDestroyView()
    }

    fun trackProgressScreenShownEvent(buttonPressed: String) {

        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        if (analyticsTracker != null) {
            val params: HashMap<String, Any?> = HashMap<String, Any?>()
            val progressCardHelper = ProfileScreenV3Handler()
            // ID is added only when a non-empty version exists.
            if (progressCardHelper.getProgressTodayV3()?.version?.isNotEmpty() == true)
                params["ID"] = progressCardHelper.getProgressTodayV3()?.version!!
            params["Test Completed"] = hasAssessmentResults()
            params["Lessons Completed"] = dayStatsHandler?.lessonsFinishedToday
                    ?: 0
            // BUTTON reflects whether the test is done ("Lesson") or not ("Test"), independent of
            // the button actually pressed, which goes in "Button Pressed".
            params[AnalyticsEvent.BUTTON] = "Test"
            if (hasAssessmentResults()) {
                params[AnalyticsEvent.BUTTON] = "Lesson"
            }
            params["Button Pressed"] = buttonPressed
            analyticsTracker.recordEventWithParams(AnalyticsEvent.PROGRESS_SCREEN_SHOWN, params)
        }
    }

    companion object {
        /**
         * Shared request code for all screens this fragment starts through the activity.
         */
        const val PROGRESS_FRAGMENT_REQUEST_CODE = 10
    }
}
