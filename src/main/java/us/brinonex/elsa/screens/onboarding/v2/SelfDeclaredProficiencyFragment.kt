package us.brinonex.elsa.screens.onboarding.v2

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonSyntaxException

import java.io.File

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.LessonData
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody
import us.brinonex.elsa.api.user.server.model.post.HostLoginBody
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult
import us.brinonex.elsa.api.user.server.model.receive.LoginResult
import us.brinonex.elsa.api.user.server.model.receive.state.UserState
import us.brinonex.elsa.config.DeviceConfig
import us.brinonex.elsa.content.holder.LessonModule
import us.brinonex.elsa.firebase.FirebaseRemoteConfigKeyFetcher
import us.brinonex.elsa.fonts.SFPRODISPLAYTextBoldTextView
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.global.RunTimeConfig
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.score.GlobalScoreHandler
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3
import us.brinonex.elsa.screens.helper.GoogleAdvertiserIdFirebaseTokenPatcher
import us.brinonex.elsa.screens.helper.UserStateHandler
import us.brinonex.elsa.screens.onboarding.ElsaIntroductionAndOnBoardingScreenActivity
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.screens.onboarding.OnBoardingVersion
import us.brinonex.elsa.user.UserCacheCleaner
import us.brinonex.elsa.user.UserProfile
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.user.UserSessionInfo
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.StringRWUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Self declared proficiency flow.
 */
class SelfDeclaredProficiencyFragment : Fragment() {

    private var prefs: Preference? = null
    private var runTimeConfig: RunTimeConfig? = null
    private var analyticsTracker: AnalyticsTracker? = null

    private var selectedProficiency: Proficiency? = null

    // For V4 Flow
    private var currentPosition:Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        runTimeConfig = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG)
        prefs = GlobalContext.get(GlobalContext.PREFS)
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)

        // V4 uses the five-step arrow picker. Any other version uses the three-button layout
        // handled by setupLevelButtons.
        val layoutRes = if (runTimeConfig?.onBoardingVersion ==  OnBoardingVersion.V4.version) {
            R.layout.fragment_self_declared_proficiency_v4
        } else {
            R.layout.fragment_self_declared_proficiency_v4_2
        }
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must pick the same branch as onCreateView, because each initializer looks up view
        // ids from its own layout.
        if (runTimeConfig?.onBoardingVersion ==  OnBoardingVersion.V4.version) {
            initViewV4(view)
        } else {
            setupLevelButtons(view)
        }
    }

    private var currentImageRes: Int = -1

    private fun initViewV4(view: View) {
        val activity = activity ?: return

        // Update Title and Subtitle
        val titleText = view.findViewById<TextView>(R.id.title_text)
        val subtitleText = view.findViewById<TextView>(R.id.subtitle_text)
        val content = OnBoardingHandler.getOnBoardingContent()

        titleText.text = if (!content.englishProficiencyTitle.isNullOrEmpty()) {
            content.englishProficiencyTitle
        } else {
            getString(R.string.how_good_your_english)
        }

        subtitleText.text = if (!content.englishProficiencySubtitle.isNullOrEmpty()) {
            content.englishProficiencySubtitle
        } else {
            getString(R.string.native_language_subtitle)
        }

        val prevLayout = view.findViewById<FrameLayout>(R.id.button_prev_layout)
        val nextLayout = view.findViewById<FrameLayout>(R.id.button_next_layout)
        val arrowPrev = view.findViewById<ImageView>(R.id.button_prev)
        val arrowNext = view.findViewById<ImageView>(R.id.button_next)
        val levelImage = view.findViewById<ImageView>(R.id.proficiency_level_image)
        val levelSwitcher = view.findViewById<TextSwitcher>(R.id.level_switcher)
        levelSwitcher.setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): View {
                val textView = SFPRODISPLAYTextBoldTextView(activity)
                textView.gravity = Gravity.CENTER
                textView.setTextColor(ContextCompat.getColor(activity, R.color.black))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                return textView
            }
        })
        val continueBtn = view.findViewById<TextView>(R.id.continue_button)

        // The V4 picker always opens on position 0. It does not restore a saved level, unlike
        // setupLevelButtons.
        selectedProficiency = Proficiency.getProficiency(0)

        val (imageRes, levelText) = getProficiencyDisplay(0)
        currentImageRes = imageRes
        levelSwitcher.setCurrentText(levelText)
        levelImage.setImageResource(imageRes)
        arrowPrev.setImageResource(R.drawable.proficiency_v4_left_white_arrow)
        arrowNext.setImageResource(R.drawable.proficiency_v4_right_black_arrow)

        prevLayout.setOnClickListener {
            // Positions run 0..4, one for each of the five Proficiency levels. Going back is
            // allowed only from 1 upward, so the position never drops below 0.
            if (currentPosition in 1..4) {
                changeProficiency(levelImage, activity, arrowPrev, arrowNext, levelSwitcher, direction = false)
            }
        }
        nextLayout.setOnClickListener {
            // Going forward is allowed only below 4, so getProficiencyDisplay is never asked for
            // an index past the last level.
            if (currentPosition in 0 until 4) {
                changeProficiency(levelImage, activity, arrowPrev, arrowNext, levelSwitcher, direction = true)
            }
        }
        continueBtn.setOnClickListener {
            trackProficiencyAnswer(selectedProficiency)
            // Read the stored level before overwriting it on the next line. upgradeAccount
            // compares the two to decide whether the server call can be skipped, so swapping these
            // lines would make them always match.
            val previousLevel = prefs?.selfDeclaredProficiencyLevel ?: -1

            prefs?.selfDeclaredProficiencyLevel = selectedProficiency?.value ?: -1

            // Already logged in
            if (hasSessionToken()) {
                upgradeAccount(selectedProficiency?.value ?: 0, previousLevel)
            } else {
                loginGuest()
            }
        }
    }

    fun changeProficiency(
        levelImage: ImageView,
        activity: FragmentActivity,
        arrowPrev: ImageView,
        arrowNext: ImageView,
        levelSwitcher: TextSwitcher,
        direction:Boolean) {

        // This must run before the arrow and display updates below, because they all read the new
        // position.
        currentPosition = if (direction) currentPosition + 1 else currentPosition - 1
        // The arrow turns black while a move in that direction is still possible and white at the
        // end of the range. At 0 the left arrow is white; at 4 the right arrow is white.
        arrowPrev.setImageResource(if (currentPosition in 1..4) R.drawable.proficiency_v4_left_black_arrow else R.drawable.proficiency_v4_left_white_arrow)
        arrowNext.setImageResource(if (currentPosition in 0..3) R.drawable.proficiency_v4_right_black_arrow else R.drawable.proficiency_v4_right_white_arrow)

        val (newImageRes, levelText) = getProficiencyDisplay(currentPosition)
        // Beginner and lower-intermediate share one image, as do intermediate and
        // upper-intermediate. The fade runs only when the picture actually changes, so moving from
        // 0 to 1 only switches the text.
        if (currentImageRes != newImageRes) {
            ImageViewAnimatedChange(activity, levelImage, newImageRes)
            currentImageRes = newImageRes
        }
        levelSwitcher.setText(levelText)

        selectedProficiency =  Proficiency.getProficiency(currentPosition)
    }

    private fun hasSessionToken(): Boolean {
        return prefs?.userSessionInfo != null && !StringUtils.isNullOrEmpty(prefs?.userSessionInfo?.sessionToken)

    }
    /**
     * The index is used directly on R.array.proficiency. A value outside that array throws before
     * the when is reached.
     */
    private fun getProficiencyDisplay(value: Int): Pair<Int, String> {
        val levelText = resources.getStringArray(R.array.proficiency)[value]
        return when (Proficiency.getProficiency(value)) {
            Proficiency.BEGINNER -> {
                Pair(R.drawable.proficiency_screen_beginner_level_smiley, levelText)
            }
            Proficiency.LOWER_INTERMEDIATE -> {
                Pair(R.drawable.proficiency_screen_beginner_level_smiley, levelText)
            }
            Proficiency.INTERMEDIATE -> {
                Pair(R.drawable.proficiency_screen_intermediate_level_smiley, levelText)
            }
            Proficiency.UPPER_INTERMEDIATE -> {
                Pair(R.drawable.proficiency_screen_intermediate_level_smiley, levelText)
            }
            Proficiency.ADVANCED -> {
                Pair(R.drawable.proficiency_screen_advanced_level_smiley, levelText)
            }

            else -> {
                // Fallback for a value that getProficiency does not map to one of the five levels.
                // Resource 0 and empty text show nothing.
                Pair(0, "")
            }
        }
    }

    /**
     * Fire signIn Guest API.
     */
    private fun loginGuest() {
        val activity = activity as? ElsaOnBoardingV2BaseScreenActivity
        val dialog = AlertUtils.getCustomProgressDialog(activity, getString(R.string.loading))
        dialog.setCancelable(false)
        dialog.show()
        // With the remote flag set, a host login tied to the device id is used instead of a plain
        // guest login. A missing remote config means a guest login.
        val isGuestPurchase: Boolean = if (GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) != null && GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG).getBoolean("flag_guest_purchase")) {
            true
        } else {
            false
        }

        val loginService: Call<LoginResult> = if (isGuestPurchase) {
            UserServerClientConfig.getUserServerInterfaceNoSession().loginHost(HostLoginBody(DeviceConfig.getDeviceIdForReg(this.activity)))
        } else {
            UserServerClientConfig.getUserServerInterfaceNoSession().loginGuest()
        }

        loginService.enqueue(object : CustomCallback<LoginResult>() {
            override fun failure(call: Call<LoginResult>, t: Throwable) {
                // Return before touching the dialog or page once the activity is closed. On
                // failure the flow falls back to page 2.
                if (activity!!.isActivityClosed) {
                    return
                }
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                activity.setDisplayPage(2, true)
                activity.hideProgressBarAndBackArrow()
                ElsaIntroductionAndOnBoardingScreenActivity.logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED,
                        RetrofitUtils.getErrorMessage(t), "")
            }

            override fun response(call: Call<LoginResult>, response: Response<LoginResult>) {
                // The dialog is dismissed only while the activity is still open. The rest of the
                // response still runs.
                if (!activity!!.isActivityClosed && dialog.isShowing) {
                    dialog.dismiss()
                }
                if (response.isSuccessful) {
                    analyticsTracker?.recordEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_SUCCESSFUL)
                    val result = response.body()
                    val profile = result?.profile
                    val isHost = profile?.isHost() ?: false
                    // Cached data for this user id is cleared before the new session and profile
                    // are stored, so nothing from an earlier account is left behind.
                    UserCacheCleaner.cleanUserCacheData(profile?.userId ?: "", prefs)

                    prefs?.let {
                        // The session token is saved before upgradeAccount, because that call uses
                        // the session-bearing server interface.
                        it.setUserSessionInfo(UserSessionInfo(isHost, result!!.sessionToken, result.refreshToken, System.currentTimeMillis()))
                    }

                    val userProfile: UserProfile = UserProfile.getDummyProfile(profile?.userId ?: "")
                    userProfile.username = "Guest"
                    userProfile.userType = if (isHost) UserProfileType.HOST_USER else UserProfileType.GUEST_USER
                    userProfile.nativeLanguage = prefs?.motherTongue

                    prefs?.updateUserProfile(userProfile)
                    GoogleAdvertiserIdFirebaseTokenPatcher(activity, prefs, true).execute()
                    FirebaseRemoteConfigKeyFetcher(activity).execute()
                    // reset the value as fresh user login.
                    prefs?.setFTUED0Status(FTUED0Helper.initFUED0Status())
                    GlobalContext.bind(GlobalContext.SHOW_INTRODUCING_PROFILE, true)
                    // By now the selected level has already been written to prefs by the continue
                    // handler. So previousLevel equals level here unless nothing was selected
                    // (-1).
                    upgradeAccount(selectedProficiency?.value ?: 0, prefs?.selfDeclaredProficiencyLevel ?: -1)
                } else {
                    ElsaIntroductionAndOnBoardingScreenActivity.logEvent(AnalyticsEvent.ON_GUEST_ACCOUNT_CREATION_FAILED,
                            RetrofitUtils.getErrorMessage(response), response.code().toString())
                    activity.hideProgressBarAndBackArrow()
                    activity.setDisplayPage(2, true)
                }
            }
        })
    }


    private fun setupLevelButtons(view: View) {
        val beginnerLayout = view.findViewById<View>(R.id.beginner_level_layout)
        val intermediateLayout = view.findViewById<View>(R.id.intermediate_level_layout)
        val advancedLayout = view.findViewById<View>(R.id.advanced_level_layout)
        val continueButton = view.findViewById<TextView>(R.id.continue_button)

        val prefs = GlobalContext.get(GlobalContext.PREFS)
        val savedLevel = prefs?.selfDeclaredProficiencyLevel

        // Restore a previously saved level. Only the three values offered by this layout are
        // highlighted.
        if (savedLevel == Proficiency.BEGINNER.value) {
            selectedProficiency = Proficiency.BEGINNER
            beginnerLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
        } else if (savedLevel == Proficiency.INTERMEDIATE.value) {
            selectedProficiency = Proficiency.INTERMEDIATE
            intermediateLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
        } else if (savedLevel == Proficiency.ADVANCED.value) {
            selectedProficiency = Proficiency.ADVANCED
            advancedLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
        } else {
            // With no saved level, continue stays disabled until one of the three buttons is
            // tapped.
            continueButton.isEnabled = false

        }

        beginnerLayout.setOnClickListener {
            selectedProficiency = Proficiency.BEGINNER
            beginnerLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
            clearHighlight(intermediateLayout)
            clearHighlight(advancedLayout)
            continueButton.isEnabled = true
        }

        intermediateLayout.setOnClickListener {
            selectedProficiency = Proficiency.INTERMEDIATE
            intermediateLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
            clearHighlight(beginnerLayout)
            clearHighlight(advancedLayout)
            continueButton.isEnabled = true
        }

        advancedLayout.setOnClickListener {
            selectedProficiency = Proficiency.ADVANCED
            advancedLayout.setBackgroundResource(R.drawable.ftue_proficiency_level_selected_bg)
            clearHighlight(intermediateLayout)
            clearHighlight(beginnerLayout)
            continueButton.isEnabled = true
        }

        continueButton.setOnClickListener {
            // This guards the case where the button is clickable without a selection. Nothing is
            // tracked or saved then.
            if (selectedProficiency == null) return@setOnClickListener
            trackProficiencyAnswer(selectedProficiency)
            // In this layout the level is only stored locally and the activity moves on. No login
            // or upgrade call happens here.
            prefs?.selfDeclaredProficiencyLevel = selectedProficiency?.value ?: -1
            (activity as? ElsaOnBoardingV2BaseScreenActivity)?.showNextPage()
        }
    }

    private fun clearHighlight(layout: View) {
        layout.setBackgroundResource(R.drawable.ftue_why_english_list_bg)
    }

    /**
     * Show the specific page to user.
     */
    private fun showPage(showAnimation: Boolean) {
        val activity = activity as? ElsaOnBoardingV2BaseScreenActivity
        activity?.setDisplayPage(2, showAnimation)
        activity?.hideProgressBarAndBackArrow()
    }

    private fun fetchUserState(
        activity: ElsaOnBoardingV2BaseScreenActivity,
        dialog: CustomProgressDialog
    ) {
        // On failure the user may retry, which calls this method again with the same dialog.
        // Choosing No falls back to page 2.
        val userStateHandler = UserStateHandler(activity, prefs)

        userStateHandler.fetchUserState(object : UserStateHandler.UserStateCallBack {
            override fun onFailure() {
                cancelProgressDialog(dialog)
                AlertUtils.showYesNoDialog(
                    activity,
                    getString(R.string.failed_to_load_lesson),
                    getString(R.string.fetch_retry),
                    object : AlertUtils.YesNoCallBack {
                        override fun onNoButtonPress() = showPage(true)
                        override fun onYesButtonPress() = fetchUserState(activity, dialog)
                    }
                )
            }

            override fun onSuccess(userState: UserState?) {
                cancelProgressDialog(dialog)
                // A null state is not stored, but the onboarding game still starts.
                userState?.let {
                    prefs?.updateUserState(it)
                    GlobalScoreHandler().updatePatchStatus(it.ons, it.eps)
                }
                startOnboardingGame()
            }
        })
    }

    private fun startOnboardingGame() {
        val activity = activity as? ElsaOnBoardingV2BaseScreenActivity

        // The game runs only if a lesson.json exists under the V4 resource path and parses to a
        // non-null LessonData. A missing, empty or malformed file shows page 2 instead.
        val lessonDataFile = File("${OnBoardingHandler.ON_BOARDING_V4_RESOURCE_PATH}lesson.json")
        val isLessonDataExists = lessonDataFile.exists()
        if (isLessonDataExists) {
            val jsonContent: String? = StringRWUtils.readJsonString(lessonDataFile.absolutePath)
            if (!jsonContent.isNullOrEmpty()) {
                try {
                    val model: LessonData? = GsonFactory.get().fromJson(jsonContent, LessonData::class.java)
                    if (model != null) {
                        // Stash lesson data in a holder object
                        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, jsonContent)

                        val intent = Intent(activity, CurriculumGameScreenV3::class.java)
                        intent.putExtra("is.onboarding.game", true)
                        intent.putExtra("module.id.key", LessonModule.ONBOARDING.module)
                        intent.putExtra("lesson.id.key", "sound_game_v4")

                        intent.putExtra("resource.path", lessonDataFile.parentFile.absolutePath)

                        // Request code 1 is used here. The game result comes back to the hosting
                        // activity, not to this fragment.
                        activity?.startActivityForResult(intent, 1)
                        activity?.overridePendingTransition(R.anim.flip_in_from_right, R.anim.flip_out_to_left)
                    } else {
                        showPage(true)
                    }

                } catch (e: JsonSyntaxException) {
                    // the content is malformed
                    showPage(true)
                }
            } else {
                showPage(true)
            }
        } else {
            showPage(true)
        }

    }

    private fun cancelProgressDialog(dialog: CustomProgressDialog?) {
        if (dialog != null && dialog.isShowing) {
            dialog.cancel()
        }
    }

    /**
     * Fade out over 300 ms, then swap the image and fade in over 400 ms, about 700 ms in all. The
     * swap waits for onAnimationEnd so the new image never appears at full opacity mid-fade.
     */
    private fun ImageViewAnimatedChange(activity: FragmentActivity, imageView: ImageView, newResId: Int) {
        val fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out)
        val fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)

        fadeOut.duration = 300
        fadeIn.duration = 400

        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                imageView.setImageResource(newResId)
                imageView.startAnimation(fadeIn)
            }
        })

        imageView.startAnimation(fadeOut)
    }

    private fun trackProficiencyAnswer(proficiency: Proficiency?) {
        val tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        // The level is set as a user property and also sent with the event. A null proficiency
        // leaves out the Answer param but still records the event.
        tracker?.setUserProperty("self proficiency", proficiency?.value)

        val params = hashMapOf<String, Any?>(
            "Question" to "Self Proficiency",
            "Screen Id" to "profiencyscreen",
            "Onboarding Version" to OnBoardingHandler.getOnBoardingVersion()
        )

        if (proficiency != null) {
            params["Answer"] = proficiency.value
        }
        tracker?.recordEventWithParams(AnalyticsEvent.ONBOARDING_QUESTION_ANSWERED, params)
    }

    private fun upgradeAccount(level: Int, previousLevel: Int) {
        // Skip the upgrade call when a user state is already cached and the level has not changed.
        // In every other case the server is told the new
        // level before the game starts.
        if (prefs?.getUserState() != null && previousLevel == level) {
            startOnboardingGame()
        } else {
            val activity = activity as? ElsaOnBoardingV2BaseScreenActivity
            if (activity == null || activity.isActivityClosed) return

            val dialog = AlertUtils.getCustomProgressDialog(activity, getString(R.string.loading))
            dialog.setCancelable(false)
            dialog.show()

            // Only the level field is set in the upgrade body. The other fields are null and the
            // boolean is false.
            UserServerClientConfig.getUserServerInterface()
                .accountUpgradeCall(AccountUpgradeBody(null, null, null, null, null, null, false,
                    null, null, null, null, level, null, null))
                .enqueue(object : CustomCallback<AccountUpgradeResult>() {
                    // Both a network failure and an unsuccessful response offer a retry with the
                    // same level and previousLevel. The dialog stays up until that point.
                    override fun failure(call: Call<AccountUpgradeResult>, t: Throwable) {
                        showUpgradeRetryDialog(activity, dialog, level, previousLevel)
                    }

                    override fun response(call: Call<AccountUpgradeResult>, response: Response<AccountUpgradeResult>) {
                        if (response.isSuccessful) {
                            fetchUserState(activity, dialog)
                        } else {
                            showUpgradeRetryDialog(activity, dialog, level, previousLevel)
                        }
                    }
                })
        }
    }


    private fun showUpgradeRetryDialog(
        activity: ElsaOnBoardingV2BaseScreenActivity?,
        dialog: CustomProgressDialog,
        level: Int,
        previousLevel: Int
    ) {
        // Nothing is shown once the activity has closed, so no alert is attached to a finishing
        // window.
        if (activity?.isActivityClosed!!) return

        cancelProgressDialog(dialog)
        AlertUtils.showYesNoDialog(
            activity,
            getString(R.string.failed_to_load_lesson),
            getString(R.string.fetch_retry),
            object : AlertUtils.YesNoCallBack {
                override fun onNoButtonPress() = showPage(true)
                // Retry repeats the same comparison in upgradeAccount. If a user state has since
                // been cached and the levels match, it goes straight to the game.
                override fun onYesButtonPress() = upgradeAccount(level, previousLevel)
            }
        )
    }

}
