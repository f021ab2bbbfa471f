package us.brinonex.elsa.screens.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.RatingContent
import us.brinonex.elsa.firebase.model.StarRatingModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.model.StoreRatingPopupStatus
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils

class StoreRatingPopupHandler {

    private val activity: ScreenBase?
    private val preference: Preference?
    private val starRatingModel: StarRatingModel?
    private val userLangCode: String

    constructor(activity: ScreenBase?, prefs: Preference?, userLangCode: String) {
        this.activity = activity
        this.preference = prefs
        this.starRatingModel = loadStarRatingModel()
        this.userLangCode = userLangCode
    }

    /**
     * Takes the language code from the activity's selected display language.
     */
    constructor(activity: ScreenBase, prefs: Preference) : this(activity, prefs, LocaleHelper.getSelectedDisplayLanguageCode(activity))

    private fun loadStarRatingModel(): StarRatingModel? {
        val firebaseRemoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        val storeRatingContent = firebaseRemoteConfig?.getString("flag_store_rating_popup") ?: ""
        if (!StringUtils.isNullOrEmpty(storeRatingContent)) {
            // The cast throws if the JSON parses to null; an empty or absent config value gives no
            // model, which disables the popup.
            return GsonFactory.fromJson(storeRatingContent, StarRatingModel::class.java) as StarRatingModel
        }

        return null
    }

    fun checkForStarRating(lessonScore: Int, listener: StarRatingListener) {
        // Once the popup has been submitted, no further counting or checks happen.
        if (preference?.storeRatingStatus?.isShown == true) {
            listener.onCheckComplete()
            return
        }

        // Defaults to 1 when there are no preferences, so the first call counts as the first
        // finished lesson.
        var lessonsFinishedCount = 1
        if (preference != null) {
            val storeRatingStatus = preference.storeRatingStatus
            if (storeRatingStatus == null) {
                // The first recorded lesson stores lastCheckCount 0, which the mod check later
                // adds mod to.
                preference.updateStoreRatingStatus(StoreRatingPopupStatus(false, 0, 1))
            } else {
                // The count is persisted before the show decision, so it grows on every finished
                // lesson even when nothing is shown.
                lessonsFinishedCount = storeRatingStatus.lessonFinishedCount + 1
                // Just update the count
                preference.updateStoreRatingStatus(StoreRatingPopupStatus(storeRatingStatus.isShown, storeRatingStatus.lastCheckCount, lessonsFinishedCount))
            }
        }

        val isElsaPro = SubscriptionUtils.isElsaPro()
        val shouldShow = checkForStarRating(starRatingModel, isElsaPro, lessonsFinishedCount, lessonScore)
        if (shouldShow) {
            showRatingDialog(listener, lessonsFinishedCount)
        } else {
            listener.onCheckComplete()
        }
    }

    fun checkForStarRating(starRatingModel: StarRatingModel?,
                           isElsaPro: Boolean,
                           lessonsFinishedCount: Int,
                           lessonScore: Int): Boolean {
        if (starRatingModel == null || preference == null) {
            // no need for Star Rating
            return false
        }

        if (starRatingModel.isProOnly == true && !isElsaPro) {
            return false
        }

        val lessonsFinishedCountStatus = preference.storeRatingStatus
        if (lessonsFinishedCountStatus?.isShown == true) {
            // Star Rating Popup has already been shown to the user
            return false
        }

        // First, check if the amount of lesson finished is less than the initial
        // lesson Count setting, then return false
        if (lessonsFinishedCount < starRatingModel.initialLesson!!) {
            return false
        }

        // If the initial_lesson is the same as lessons finished count
        if (starRatingModel.initialLesson == lessonsFinishedCount) {
            // Ensure the lesson's score is >= initial score
            if (starRatingModel.initialScore!! > 0 && lessonScore < starRatingModel.initialScore) {
                // A low score at the initial lesson records this lesson as the last check, so the
                // mod cycle starts from here instead of the popup never appearing.
                preference.updateStoreRatingStatus(StoreRatingPopupStatus(false, lessonsFinishedCount, lessonsFinishedCount))
                return false
            }

            return true
        }

        // check if we need to show the rating dialog by using [mod]
        var mod = starRatingModel.mod ?: 0
        // A missing or negative mod is treated as 0, so a negative config value can never push the
        // target below the last check.
        if (mod <= 0) {
            mod = 0
        }

        // Later checks fire every mod lessons after the last recorded check, e.g. lastCheckCount
        // 3, mod 4 fires at lesson 7 only. With mod 0 this only matches when lastCheckCount equals
        // the current count. With no stored status it falls back to the current count, so it
        // matches only when mod is 0.
        val lastCheckCount = (lessonsFinishedCountStatus?.lastCheckCount ?: lessonsFinishedCount) + mod
        val shouldShow = lastCheckCount == lessonsFinishedCount
        return shouldShow
    }

    private fun showRatingDialog(listener: StarRatingListener?, lessonsFinishedCount: Int) {
        if (activity == null) {
            listener?.onCheckComplete()
            return
        }

        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = LayoutInflater.from(activity)
        val parent = activity.window.decorView as ViewGroup
        val content = inflater.inflate(R.layout.dialog_rating_popup, parent, false)

        dialogBuilder.setView(content)
        val ratingContent = findRatingContent()

        val titleTextView = content.findViewById<TextView>(R.id.title)
        titleTextView.text = ratingContent?.title ?: "Rate your Experience"

        val messageTextView = content.findViewById<TextView>(R.id.message)
        messageTextView.text = ratingContent?.message ?: "How can we improve?"

        val rateValue = content.findViewById<EditText>(R.id.rate_text)
        val ratingLayout = content.findViewById<LinearLayout>(R.id.rating_layout)
        ratingLayout.visibility = View.INVISIBLE

        var selectedStarCount = 0
        val starOne = content.findViewById<ImageView>(R.id.star_one)
        val starTwo = content.findViewById<ImageView>(R.id.star_two)
        val starThree = content.findViewById<ImageView>(R.id.star_three)
        val starFour = content.findViewById<ImageView>(R.id.star_four)
        val starFive = content.findViewById<ImageView>(R.id.star_five)

        val starArray = arrayOf<ImageView?>(starOne, starTwo, starThree, starFour, starFive)

        val dialog = dialogBuilder.create()
        // Replaces the dialog's content with a fresh inflation of the layout, so views looked up
        // on the dialog differ from those in content; the star and submit views come from content,
        // while updateStarImages looks up rating_layout through the dialog.
        dialog.setContentView(R.layout.dialog_rating_popup)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val clickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.star_one -> {
                    selectedStarCount = 1
                    updateStarImages(selectedStarCount, starArray, dialog)
                }
                R.id.star_two -> {
                    selectedStarCount = 2
                    updateStarImages(selectedStarCount, starArray, dialog)
                }
                R.id.star_three -> {
                    selectedStarCount = 3
                    updateStarImages(selectedStarCount, starArray, dialog)
                }
                R.id.star_four -> {
                    selectedStarCount = 4
                    updateStarImages(selectedStarCount, starArray, dialog)
                }
                R.id.star_five -> {
                    selectedStarCount = 5
                    updateStarImages(selectedStarCount, starArray, dialog)
                }
            }
        }

        for (star in starArray) {
            if (star != null) {
                star.setOnClickListener(clickListener)
            }
        }

        // Cancelling without submitting records this lesson as the last check, so the mod cycle
        // restarts from here. Submitting also ends in cancel, but isShown is already true then, so
        // only the listener runs.
        dialog.setOnCancelListener {
            // Just update the count
            if (preference != null) {
                val storeRatingStatus = preference.storeRatingStatus
                if (storeRatingStatus != null && !storeRatingStatus.isShown) {
                    preference.updateStoreRatingStatus(StoreRatingPopupStatus(false, lessonsFinishedCount, lessonsFinishedCount))
                }
            }
            listener?.onCheckComplete()
        }

        // The dialog closes only through back or submit, both of which reach the cancel listener
        // and so always call onCheckComplete.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        val submitButton = content.findViewById<TextView>(R.id.submit_button)
        submitButton.text = ratingContent?.submitButton ?: activity.getString(R.string.submit)
        submitButton.setOnClickListener {
            // With no star selected, a toast is shown and the dialog stays open.
            if (selectedStarCount <= 0) {
                AlertUtils.showToast(activity.getString(R.string.select_rating_continue))
            } else {
                // Only a full five-star rating opens the store page; lower ratings send the typed
                // comment to analytics instead.
                if (selectedStarCount == MAX_STAR) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=us.brinonex.elsa&hl=en")))
                }

                val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                if (tracker != null) {
                    val map = hashMapOf<String, Any>()
                    if (selectedStarCount < MAX_STAR) {
                        map["Answer"] = rateValue.text.toString()
                    }

                    map["Answer Type"] = starRatingModel?.answerType ?: "Star"
                    map["Star"] = selectedStarCount
                    map["Lesson"] = lessonsFinishedCount
                    tracker.recordEventWithParams(AnalyticsEvent.SURVEY_SUBMIT, map)
                }

                // Marks the popup as shown for good, so every later check returns false.
                preference?.updateStoreRatingStatus(StoreRatingPopupStatus(true, lessonsFinishedCount, lessonsFinishedCount))
                dialog.cancel()
            }
        }
    }

    /**
     * Fills stars up to currentCount and clears the rest, e.g. 3 makes indices 0 to 2 active and 3
     * to 4 inactive.
     */
    private fun updateStarImages(currentCount: Int, starArray: Array<ImageView?>, dialog: AlertDialog?) {
        if (currentCount > 0) {
            for (index in 0 until currentCount) {
                starArray[index]?.setImageResource(R.drawable.star_rating_active)
            }
        }

        if (currentCount < MAX_STAR) {
            for (index in currentCount until MAX_STAR) {
                starArray[index]?.setImageResource(R.drawable.star_rating_inactive)
            }
        }

        val ratingLayout = dialog?.findViewById<LinearLayout>(R.id.rating_layout)
        // At five stars the comment box slides out and is hidden after the 300 ms animation,
        // keeping its space in the layout.
        if (currentCount == MAX_STAR) {
            if (ratingLayout != null) {
                YoYo.with(Techniques.SlideOutRight).duration(300).playOn(ratingLayout)

                val handler = Handler()
                // Handler() binds to the current thread's looper, so this must run on the main
                // thread, as click handlers do.
                handler.postDelayed(HideLayoutRunnable(ratingLayout), 300)
            }
        } else if (ratingLayout != null && ratingLayout.visibility == View.INVISIBLE) {
            // Bring the hidden comment box back for ratings below five stars
            YoYo.with(Techniques.SlideInLeft).duration(300).playOn(ratingLayout)
            ratingLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the entry matching the user's language first; otherwise the last entry in the
     * default language, or null, which leads to the built-in fallback texts.
     */
    private fun findRatingContent(): RatingContent? {
        val ratingContentModel = starRatingModel ?: return null
        var defaultContent: RatingContent? = null
        val defaultLang = Language.getDefaultLanguage()
        val defaultLangCode = defaultLang.languageCode
        if (!ListUtils.isNullOrEmpty(ratingContentModel.ratingContent)) {
            for (content in ratingContentModel.ratingContent!!) {
                // Entries with a null or empty language are skipped.
                val language = content.language ?: continue
                if (StringUtils.isNullOrEmpty(language)) {
                    continue
                }

                if (language.equals(userLangCode, ignoreCase = true)) {
                    // Return the content
                    return content
                } else if (language.equals(defaultLangCode, ignoreCase = true)) {
                    defaultContent = content
                }
            }
        }

        return defaultContent
    }

    /**
     * INVISIBLE rather than GONE keeps the dialog height stable while the box is hidden.
     */
    private class HideLayoutRunnable(val ratingLayout: LinearLayout) : Runnable {
        override fun run() {
            // Make view invisible (but still take up its vertical space)
            ratingLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Called exactly once per check, whether or not the dialog was shown.
     */
    interface StarRatingListener {
        fun onCheckComplete()
    }

    companion object {
        const val MAX_STAR = 5
    }
}
