package us.brinonex.elsa.screens.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.File

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.ProfileActivityHelper
import us.brinonex.elsa.screens.helper.ProfilePicHandler
import us.brinonex.elsa.screens.home.fragment.progress.AssessmentFragment
import us.brinonex.elsa.screens.home.fragment.progress.NewAssessmentTestScoreUI
import us.brinonex.elsa.screens.home.fragment.progress.ProgressFragment
import us.brinonex.elsa.screens.home.fragment.progress.ProgressPentagonFragment
import us.brinonex.elsa.screens.home.fragment.progress.WordBankFragment
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.settings.UserProfileScreenActivity
import us.brinonex.elsa.user.FacebookUserProfile
import us.brinonex.elsa.user.UserProfile
import us.brinonex.elsa.user.UserProfileType
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

class ProfileV3Screen(val activity: ScreenBase?,
                      val view: View?,
                      val analyticsTracker: AnalyticsTracker?) : View.OnClickListener {

    private var progressTab: TextView? = null
    private var assessmentTab: TextView? = null
    private var wordBankTab: TextView? = null
    private var pentagonProIcon: ImageView? = null
    private var profileImage: ImageView? = null
    private var profileImageLayout: RelativeLayout? = null
    private var pentagonTitleLayout: LinearLayout? = null
    private var titleLayout: RelativeLayout? = null
    private var pentagonProfileTitle: TextView? = null
    private var profileTitle: TextView? = null
    private var viewPager: ViewPager? = null
    private var progressFragment: ProgressFragment? = null
    private var progressPentagonFragment: ProgressPentagonFragment? = null
    private var assessmentFragment: AssessmentFragment? = null
    private var newAssessmentFragment: NewAssessmentTestScoreUI? = null
    private var wordBankFragment: WordBankFragment? = null
    /**
     * Starts at 0 to match the progress page, which the pager shows first.
     */
    private var selectedTabPosition = 0
    private var userProfile: UserProfile? = null
    private var prefs: Preference? = null
    private var profilePicHandler: ProfilePicHandler? = null
    private val trackingHandler = Handler(Looper.getMainLooper())
    private var profileActivityHelper: ProfileActivityHelper? = null
    private var pentagonEnabled: Boolean = false
    private var triangleAssessmentEnabled: Boolean = false

    /**
     * Both remote flags are read once here. They decide which fragments exist and which styling
     * methods refreshCurrentTab calls, so a change in remote config only applies after initView
     * runs again.
     */
    fun initView() {
        val config = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // A missing remote config object counts as both flags off, giving the plain progress and
        // assessment pages.
        pentagonEnabled = config?.getBoolean("flag_pentagon") ?: false
        triangleAssessmentEnabled = config?.getBoolean("flag_assessment_triangle_ui") ?: false

        progressTab = view?.findViewById(R.id.progress_tab)
        assessmentTab = view?.findViewById(R.id.assessment_tab)
        wordBankTab = view?.findViewById(R.id.word_bank_tab)
        pentagonProIcon = view?.findViewById(R.id.iv_pentagon_pro)
        profileImage = view?.findViewById(R.id.profile_image)
        profileImageLayout = view?.findViewById(R.id.rl_profile_image)
        pentagonTitleLayout = view?.findViewById(R.id.title_pentagon_layout)
        titleLayout = view?.findViewById(R.id.title_layout)
        pentagonProfileTitle = view?.findViewById(R.id.tv_pentagon_profile_title)
        profileTitle = view?.findViewById(R.id.tv_profile_title)
        progressTab?.setOnClickListener(this)
        assessmentTab?.setOnClickListener(this)
        wordBankTab?.setOnClickListener(this)

        // Preference object.
        prefs = GlobalContext.get(GlobalContext.PREFS)
        userProfile = prefs?.userProfile

        profilePicHandler = ProfilePicHandler(activity)
        // activity must be non-null from here on. The cast and the getString call below throw
        // otherwise.
        profileActivityHelper = ProfileActivityHelper(activity as ScreenBase)

        // Set tab titles.
        progressTab?.text = activity!!.getString(if (pentagonEnabled) R.string.pentagon_progress_tab_text else R.string.home_tab_progress)
        wordBankTab?.text = activity.getString(R.string.progress_screen_word_bank_tab)
        assessmentTab?.text = activity.getString(R.string.progress_screen_assessment_tab)


        if(pentagonEnabled) {
            progressPentagonFragment = ProgressPentagonFragment()
        } else {
            progressFragment = ProgressFragment()
        }

        if (triangleAssessmentEnabled) {
            newAssessmentFragment = NewAssessmentTestScoreUI()
        } else {
            assessmentFragment = AssessmentFragment()
        }

        wordBankFragment = WordBankFragment()

        viewPager = view?.findViewById(R.id.view_pager_v3)
        // The assessment and progress pages are picked by the same flags that created their
        // fragments, so the unused variant stays null and is never handed to the pager. The page
        // count of 3 must equal the number of positions getItem handles; any higher position
        // returns null.
        val pagerAdapter = TabPagerAdapter(activity.supportFragmentManager,
            if(triangleAssessmentEnabled) newAssessmentFragment else assessmentFragment,
            wordBankFragment,
            if(pentagonEnabled) progressPentagonFragment else progressFragment,
            3)
        viewPager?.adapter = pagerAdapter

        // Add on page change listener for View pager.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This tracking runs before selectedTabPosition takes the new position, so it sees the
            // tab being left, not the one being entered.
            override fun onPageSelected(position: Int) {
                trackProgressScreenShownEvent()

                selectedTabPosition = position
                refreshCurrentTab()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        val settingsButton: ImageView? = view?.findViewById(R.id.settings_icon)
        val settingsLayout: RelativeLayout? = view?.findViewById(R.id.rl_settings)
        if(pentagonEnabled) {
            titleLayout?.visibility = View.GONE
            pentagonTitleLayout?.visibility = View.VISIBLE
        } else {
            profileTitle?.text = activity.getString(R.string.your_profile)
            titleLayout?.visibility = View.VISIBLE
            pentagonTitleLayout?.visibility = View.GONE
        }
        settingsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openUserProfile()
            }
        })
        settingsLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openUserProfile()
            }
        })

    }

    /**
     * Tab ids map to pager indices in the same order getItem uses: progress 0, word bank 1,
     * assessment 2. Changing one mapping without the other shows the wrong page for a tab.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.progress_tab -> viewPager?.setCurrentItem(0, true)
            R.id.assessment_tab -> viewPager?.setCurrentItem(2, true)
            R.id.word_bank_tab -> viewPager?.setCurrentItem(1, true)
        }
    }

    private inner class TabPagerAdapter(
        fm: FragmentManager?,
        private val assessmentPage: Fragment?,
        private val wordBankPage: WordBankFragment?,
        private val progressPage: Fragment?,
        private val pageCount: Int
    ) : FragmentStatePagerAdapter(fm!!) {

        override fun getCount(): Int = pageCount

        /**
         * Pages are fixed as 0 progress, 1 word bank, 2 assessment, whatever order the constructor
         * takes them in. onClick and refreshCurrentTab depend on these same indices.
         */
        override fun getItem(position: Int): Fragment {
            return requireNotNull(when (position) {
                0 -> progressPage
                1 -> wordBankPage
                2 -> assessmentPage
                else -> null
            })
        }
    }

    /**
     * The storage popup flag is set on every result, whatever the request. Only the non-pentagon
     * progress fragment gets the result, and only while tab 0 is selected. The profile helper's
     * request codes reach it only on RESULT_OK, with profileImage as the view to update.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        prefs?.setKey1PopupStoragePermission(true)
        if (selectedTabPosition == 0) {
            progressFragment?.onActivityResult(requestCode, resultCode, data)
        }

        if (requestCode == ProfileActivityHelper.CAMERA_REQUEST_NEW_API ||
            requestCode == ProfileActivityHelper.CAMERA_REQUEST_OLD_API ||
            requestCode == ProfileActivityHelper.PICK_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                profileActivityHelper?.onActivityResult(requestCode, resultCode, data, profileImage)
            }
        }
    }

    /**
     * Each update method refreshes its own fragment, highlights its tab in white and resets the
     * other two tabs. The non-pentagon methods use pentagon_tab_bg and the pentagon methods use
     * the black background.
     */
    fun updateProgressTab() {
        progressFragment?.populateData()
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.pentagon_tab_text_color))
        progressTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        wordBankTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        assessmentTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
    }

    fun updatePentagonProgressTab() {
        progressPentagonFragment?.populateData(true)
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        progressTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        wordBankTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        assessmentTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)

        // The pentagon progress event is sent 500 ms after the tab is styled, not right away. The
        // callback reads progressPentagonFragment when it runs.
        trackingHandler.postDelayed(object : Runnable {
            override fun run() {
                progressPentagonFragment?.trackProgressScreenShownEvent("None")
            }
        }, 500)
    }

    fun updateAssessmentTab() {
        assessmentFragment?.fetchData()
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.pentagon_tab_text_color))
        assessmentTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        wordBankTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        progressTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
    }

    fun updateTriangleAssessmentTab() {
        newAssessmentFragment?.fetchData()
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        assessmentTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        wordBankTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        progressTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)
    }

    fun updatePentagonWordBankTab() {
        wordBankFragment?.onWordBankSelected(activity)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        wordBankTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        progressTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        assessmentTab?.setBackgroundResource(R.drawable.profile_screen_v3_black_bg)
    }

    fun updateWordBankTab() {
        wordBankFragment?.onWordBankSelected(activity)
        wordBankTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.pentagon_tab_text_color))
        wordBankTab?.setBackgroundResource(R.drawable.profile_screen_v3_white_tab_bg)
        progressTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        progressTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
        assessmentTab?.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        assessmentTab?.setBackgroundResource(R.drawable.pentagon_tab_bg)
    }

    /**
     * Each position has two styles, chosen by the flag that picked that page's fragment. Position
     * 2 follows the triangle flag, not the pentagon flag.
     */
    private fun refreshCurrentTab() {
        when (selectedTabPosition) {
            0 -> if(pentagonEnabled) updatePentagonProgressTab() else updateProgressTab()
            1 -> if(pentagonEnabled) updatePentagonWordBankTab() else updateWordBankTab()
            2 -> if (triangleAssessmentEnabled) updateTriangleAssessmentTab() else updateAssessmentTab()
        }
    }

    /**
     * Only the non-pentagon progress page is tracked here. The pentagon page tracks itself through
     * the delayed post in updatePentagonProgressTab.
     */
    fun trackProgressScreenShownEvent() {
        if (selectedTabPosition == 0 && !pentagonEnabled) {
            progressFragment?.trackProgressScreenShownEvent("None")
        }
    }

    /**
     * The profile picture and header are only set up in pentagon mode, where the pentagon title
     * layout is the visible one.
     */
    fun onProfileScreenV3Selected() {
        refreshCurrentTab()
        if(pentagonEnabled) {
            setupProfilePicture()
        }
    }

    /**
     * performClick goes through onClick, so the pager moves with animation and onPageSelected then
     * restyles the tabs.
     */
    /**
     * Leaving the tab drops the progress-shown event still waiting to be sent.
     */
    fun onHidden() {
        trackingHandler.removeCallbacksAndMessages(null)
    }

    fun onDailyGoalTabSelected() {
        progressTab?.performClick()
    }

    fun onWordBankTabSelected() {
        wordBankTab?.performClick()
    }

    /**
     * Input is disabled around startActivity so a fast double tap cannot launch the settings
     * screen twice. It is turned back on as soon as startActivity returns.
     */
    private fun openUserProfile() {
        if (!ViewUtils.isUserInputDisabled()) {
            ViewUtils.disableUserinput()
            val settingsScreenIntent = Intent(this.activity, UserProfileScreenActivity::class.java)
            activity?.startActivity(settingsScreenIntent)
            ViewUtils.enableUserInput()
        }
    }

    /**
     * Precedence is a locally stored picture first, then the Facebook picture for Facebook users,
     * then the default icon.
     */
    private fun setupProfilePicture() {
        profilePicHandler?.checkFetchStatus(prefs)

        // Load profile picture: Facebook or default icon when no custom one is stored.
        if (hasNoProfilePicture()) {
            // The cast relies on every FACEBOOK_USER profile being a FacebookUserProfile.
            if (userProfile?.userType == UserProfileType.FACEBOOK_USER) {
                val fbImageUrl = "https://graph.facebook.com/" + (userProfile as FacebookUserProfile).facebookId +
                    "/picture?type=large"
                profilePicHandler?.checkFbProfilePicUploadStatus(prefs, fbImageUrl)

                val imageUri = Uri.parse(fbImageUrl)
                ViewUtils.setGlideRoundImage(activity, profileImage, imageUri, R.drawable.profile_default_icon)
            } else {
                profileImage?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.profile_default_icon))
            }
        } else {
            // This branch is reached only when the directory lists at least one file, so files[0]
            // exists. When several files are present, whichever listFiles returns first is shown.
            val files = File(AppDirectoryPath.PROFILE_PICTURE_PATH).listFiles()

            val imageFile = files[0]
            val imageUri = Uri.parse("file://" + imageFile.absolutePath)
            ViewUtils.setGlideRoundImage(activity, profileImage, imageUri, R.drawable.profile_default_icon)
        }

        // Profile picture click listener.
        profileImageLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With permission already granted, the edit dialog opens directly. Otherwise it
                // opens only after the permission request succeeds.
                if (activity != null && activity.isMediaAccessPermissionsGranted()) {
                    profileActivityHelper?.showEditProfilePictureDialog()
                } else {
                    // The storage popup flag is set before the request starts and set again once
                    // permission is granted.
                    prefs?.setKey1PopupStoragePermission(true)
                    activity?.requestMediaAccessPermissions(object : ScreenBase.PermissionsListener {
                        override fun onPermissionsGranted() {
                            prefs?.setKey1PopupStoragePermission(true)
                            profileActivityHelper?.showEditProfilePictureDialog()
                        }

                        override fun onPermissionsRejected() {
                            AlertUtils.showToast(activity!!.getString(R.string.media_access_permission_denied))
                        }
                    })
                }
            }
        })

        // Update profile name.
        updateProfileHeader()
    }

    @SuppressLint("SetTextI18n")
    private fun updateProfileHeader() {
        val isElsaPro = SubscriptionUtils.isElsaPro()
        if (isElsaPro) {
            pentagonProIcon?.visibility = View.VISIBLE
        } else {
            pentagonProIcon?.visibility = View.GONE
        }

        // Update profile name.
        if (userProfile == null || userProfile!!.userType == null) {

        } else if (userProfile!!.userType == UserProfileType.FACEBOOK_USER) {
            // A Facebook user with no username falls back to the stored Facebook name and sends
            // that name to the server as the username. When neither exists, the title is hidden.
            if (userProfile?.username == null || userProfile?.username!!.isEmpty()) {
                val fbProfile = prefs?.facebookUserProfile
                val fbName = fbProfile?.facebookName

                if (fbName != null && !fbName.isEmpty()) {
                    pentagonProfileTitle?.visibility = View.VISIBLE
                    pentagonProfileTitle?.text = "${activity?.getString(R.string.pentagon_profile_text)} ${fbProfile?.facebookName}"
                    updateUserAccount(fbProfile?.facebookName)
                } else {
                    pentagonProfileTitle?.visibility = View.GONE
                }
            } else {
                // The title's visibility is not changed on this path, so it keeps whatever the
                // last call set.
                pentagonProfileTitle?.text = "${activity?.getString(R.string.pentagon_profile_text)} ${userProfile?.username}"
            }
        } else {
            // The text is set even when the title is hidden. An empty username would read as the
            // prefix followed by "null" or a blank.
            pentagonProfileTitle?.visibility = if (StringUtils.isNullOrEmpty(userProfile?.username)) View.GONE else View.VISIBLE
            pentagonProfileTitle?.text = "${activity?.getString(R.string.pentagon_profile_text)} ${userProfile?.username}"
        }
    }

    /**
     * The local username changes only after a successful server response. Failures are ignored, so
     * the next header update tries the upgrade again for as long as the username stays empty.
     */
    private fun updateUserAccount(userName: String?) {
        if (userName != null) {
            val userServerClientInterface = UserServerClientConfig.getUserServerInterface()
            // A new Preference is built from the activity for the callback instead of using the
            // shared prefs field.
            val mPrefs = Preference(activity)
            userServerClientInterface.accountUpgradeCall(AccountUpgradeBody(userName, null, null, null, null, null, null,
                null, null, null, null, null, null, null)).enqueue(object : CustomCallback<AccountUpgradeResult>() {
                override fun response(call: Call<AccountUpgradeResult>?, response: Response<AccountUpgradeResult>?) {
                    if (response != null && response.isSuccessful) {
                        val profile = mPrefs.userProfile
                        profile.setUsername(userName)
                        mPrefs.updateUserProfile(profile)
                    }
                }

                override fun failure(call: Call<AccountUpgradeResult>?, t: Throwable?) {
                    // No-op
                }
            })
        }
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, and that counts as no
     * picture, the same as an empty directory.
     */
    private fun hasNoProfilePicture(): Boolean {
        val files = File(AppDirectoryPath.PROFILE_PICTURE_PATH).listFiles()
        return files == null || files.isEmpty()
    }

    companion object
}
