package us.brinonex.elsa.screens.home.coach

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.CoachV3Mode
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.learning.LearningEngine
import us.brinonex.elsa.learning.model.LearnedExercise
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen
import us.brinonex.elsa.screens.home.adapters.CoachV3ModeAdapter
import us.brinonex.elsa.screens.home.custom.list.MyCustomListScreenActivity
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.utils.StringUtils

class CoachV3Screen(
    val activity: ScreenBase?,
    val view: View?,
    val analyticsTracker: AnalyticsTracker?,
    val prefs: Preference?,
    val coachHelper: CoachHelper?
) {
    private var bannerTitle: TextView? = null
    private var bannerDescription: TextView? = null
    private var modeRecyclerView: RecyclerView? = null
    private var startLayout: LinearLayout? = null
    private var startText: TextView? = null
    private var moreTrainingText: TextView? = null
    private var bannerImage: ImageView? = null

    private var modeAdapter: CoachV3ModeAdapter? = null
    private var selectedMode: CoachV3Mode? = null
    private var isProUser: Boolean = false
    private var lessonsCompletedToday: Int = 0
    private var modes: MutableList<CoachV3Mode> = mutableListOf()
    private val shownModeIds: MutableList<String> = mutableListOf()
    private val completedModeIds: MutableList<String> = mutableListOf()
    private var day: String? = ""

    fun initViews() {
        bannerTitle = view?.findViewById(R.id.tv_banner_title)
        bannerDescription = view?.findViewById(R.id.tv_banner_desc)
        modeRecyclerView = view?.findViewById(R.id.rv_coach_mode)
        startLayout = view?.findViewById(R.id.ll_start)
        startText = view?.findViewById(R.id.tv_start)
        moreTrainingText = view?.findViewById(R.id.more_training)
        bannerImage = view?.findViewById(R.id.iv_banner_image)

        startLayout?.setOnClickListener {
            val modeId = selectedMode?.modeId
            // Assessment mode opens the assessment intro; every other mode opens its lesson list
            // with the current day label.
            if (CoachSuportedMode.fromType(selectedMode?.modeType) == CoachSuportedMode.ASSESSMENT) {
                openAssessment()
            } else {
                openLessonList(selectedMode?.modeId?:"")
            }
            // The choice is saved after the screen is launched so the next updateScreen reselects
            // it.
            saveSelectedMode(modeId)

            trackModeSelected(null, null)
        }

        val nestedScrollView = view?.findViewById<NestedScrollView>(R.id.ns_coach_v3)

    }

    fun showChangeModeDialogPopup(modeId: String?) {
        val dialog = activity?.let { Dialog(it) }
        dialog?.setContentView(R.layout.coach_v3_mode_change_popup)

        val okButton = dialog?.findViewById<TextView>(R.id.tv_yes)
        val cancelButton = dialog?.findViewById<TextView>(R.id.tv_no)
        val title = dialog?.findViewById<TextView>(R.id.tv_title)
        val description = dialog?.findViewById<TextView>(R.id.tv_description)


        val popupTitle = StringUtils.getStringFromKey(activity, coachHelper?.popupTitle, "")
        val popupDescription = StringUtils.getStringFromKey(activity, coachHelper?.popupDescription, "")
        if (!popupTitle.isNullOrEmpty()) {
            title?.text = popupTitle
        }
        if (!popupDescription.isNullOrEmpty()) {
            description?.text = popupDescription
        }

        okButton?.setOnClickListener {
            dialog?.cancel()
            val mode = getModeFromModeId(modeId)
            if (mode != null) {
                onModeSelected(mode)
                // The change is tracked only when the id still matches a loaded mode.
                trackModeChangePopup("Continue", mode?.modeId)
            }

        }
        cancelButton?.setOnClickListener {
            dialog?.cancel()
            trackModeChangePopup("Cancel", modeId)
        }


        // Tapping outside does not close the popup, so every close goes through Yes or No and is
        // tracked.
        dialog?.setCanceledOnTouchOutside(false)
        if (dialog?.window != null) {
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawable(
                activity?.let {
                    ColorDrawable(
                        ContextCompat.getColor(it, R.color.custom_list_popup_dim_transparent)
                    )
                }
            )
        }
        dialog?.show()
    }

    fun updateScreen() {
        isProUser = SubscriptionUtils.isElsaPro()
        val selectedModeId = prefs?.coachV3Status?.selectedModeId ?: ""

        // The unchecked cast assumes the helper returns a mutable list; a null result from a
        // missing helper fails here rather than leaving an empty list.
        modes = coachHelper?.getAllSupportedModes(activity) as MutableList<CoachV3Mode>
        // Progress runs before the adapter is built, so the day label and counters are ready when
        // the start button or analytics read them.
        computeProgress()
        if (modes.isNotEmpty()) {
            val modeId =
                if (selectedModeId.isEmpty()) coachHelper?.getDefaultModeId(modes) else selectedModeId
            setModeAdapter(modeId)
        }

        endTextUpdate()

        trackMainScreenShown()
    }

    private fun endTextUpdate() {
        val textRes = if (selectedMode?.isFinished == true) {
            activity?.getString(R.string.coach_v3_review)
        } else if (selectedMode?.isStarted == true) {
            activity?.getString(R.string.coach_v3_continue)
        } else {
            activity?.getString(R.string.coach_v3_start)
        }

        startText?.text = textRes
    }

    private fun setModeAdapter(modeId: String?) {
        selectedMode = getModeFromModeId(modeId)

        // The stored mode may no longer be offered, so fall back to the default; if that is also
        // missing, the banner and grid stay as they were.
        if (selectedMode == null) {
            selectedMode = getModeFromModeId(coachHelper?.getDefaultModeId(modes))
        }

        selectedMode?.let {
            bannerTitle?.text = it.i18nTtitle
            bannerDescription?.text = selectedMode?.i18nDescription

            // The grid shows every mode except the selected one, plus a review entry when there
            // are learned exercises.
            val filteredModeList = getOtherModes()
            addReviewMode(filteredModeList)

            // Review is appended before this check, so the label stays visible when review is the
            // only other entry.
            moreTrainingText?.visibility = if (filteredModeList.isEmpty()) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

            modeAdapter = activity?.let { act ->
                CoachV3ModeAdapter(act, filteredModeList, isProUser, object :
                    CoachV3ModeAdapter.CoachV3ModeCallbackListener {
                    override fun coachV3ModeClickCallback(modeId: String?, defaultTitle: String) {
                        if (!modeId.isNullOrEmpty()) {

                            // Review 
                            if (modeId == CoachSuportedMode.REVIEW.type) {
                                val intent =
                                    Intent(activity, MyCustomListScreenActivity::class.java)
                                intent.putExtra("is.coach.review", true)

                                // go to the my list screen
                                activity?.startActivity(intent)

                                trackModeSelected(modeId, "Other")

                                return
                            }

                            // A Pro user partway through the current mode (started but not
                            // finished) must confirm the switch in a popup; everyone else switches
                            // straight away.
                            if (isProUser && selectedMode?.isStarted == true && selectedMode?.isFinished == false) {
                                showChangeModeDialogPopup(modeId)
                                return
                            }

                            // This local shadows the selectedMode field; the field is only
                            // replaced later, in the delayed rebuild.
                            val selectedMode = getModeFromModeId(modeId)

                            trackModeSelected(selectedMode?.modeId, "Other")

                            onModeSelected(selectedMode)
                        }
                    }
                })
            }
            modeRecyclerView?.layoutManager = GridLayoutManager(activity, 2)
            modeRecyclerView?.adapter = modeAdapter

            activity?.let { act ->
                bannerImage?.let { imageView ->
                    Glide.with(act)
                        .load(selectedMode?.largeIcon)
                        .into(imageView)
                }
            }
        }
    }

    private fun addReviewMode(modeList: MutableList<CoachV3Mode>) {

        val learningEngine: LearningEngine? =
            GlobalContext.get(GlobalContext.LEARNING_ENGINE)

        val masteredExercises: List<LearnedExercise> =
            learningEngine?.getExercises(LearningEngine.LearnedCategory.MASTERED) ?: emptyList()
        val needsWorkExercises: List<LearnedExercise> =
            learningEngine?.getExercises(LearningEngine.LearnedCategory.NEEDED_WORK) ?: emptyList()

        // Review appears only when at least one exercise is mastered or needs work.
        if (masteredExercises.size > 0 || needsWorkExercises.size > 0) {
            // Review uses the same string as both id and type, so lookups by id and type checks
            // both match it.
            val stringId: String = CoachSuportedMode.REVIEW.type
            val stringType: String = CoachSuportedMode.REVIEW.type
            val defaultTitle = activity?.getString(R.string.coach_v3_review) ?: ""

            modeList.add(
                CoachV3Mode(
                    modeType = stringType,
                    modeId = stringId,
                    defaultTitle = defaultTitle,
                    smallIcon = "https://content-media.elsanow.co/_extras_/coach/coach_v3_review_small_ic.png"
                )
            )
        }
    }

    private fun getOtherModes(): MutableList<CoachV3Mode> {
        // Exclude the selected mode from the list
        val filteredModeList: MutableList<CoachV3Mode> = mutableListOf()

        for (module in modes) {
            if (selectedMode?.modeId != module.modeId) {
                filteredModeList.add(module)
            }
        }

        return filteredModeList
    }

    private fun getModeFromModeId(modeId: String?): CoachV3Mode? {
        for (module in modes) {
            if (modeId == module.modeId) {
                return module
            }
        }
        return null
    }

    private fun onModeSelected(mode: CoachV3Mode?) {
        val modeId = mode?.modeId

        // Null or empty ids are ignored so no screen opens and nothing is saved for an unusable
        // mode.
        if (modeId.isNullOrEmpty()) {
            return
        }

        if (StringUtils.equals(mode?.modeType, CoachSuportedMode.ASSESSMENT.type)) {
            openAssessment()
        } else {
            openLessonList(modeId)
        }

        // Have to refresh the list after the selected mode change.
        Handler().postDelayed({
            setModeAdapter(modeId)
        }, 1000)

        // Save the selected modeId in the preference.
        saveSelectedMode(modeId)
    }

    private fun saveSelectedMode(modeId: String?) {
        if (modeId.isNullOrEmpty()) {
            return
        }

        val selectedModeId = prefs?.coachV3Status?.selectedModeId
        // Preferences are written only when the id actually changes; with no stored coach status,
        // nothing is saved.
        if (!StringUtils.equals(selectedModeId, modeId)) {
            val coachStatus = prefs?.coachV3Status
            if (coachStatus != null) {
                coachStatus.selectedModeId = modeId
                prefs?.coachV3Status = coachStatus
            }
        }
    }

    private fun openAssessment() {
        val intent = Intent(activity, AssessmentIntroScreen::class.java).apply {
            putExtra("recommended.by", "coach_assessment_test")
            putExtra("is.from.coach", true)
        }
        activity?.startActivity(intent)
    }

    private fun openLessonList(modeId: String?) {
        val intent = Intent(activity, CoachV3LessonListScreen::class.java).apply {
            putExtra("coach.v3.mode", modeId)
            putExtra("coach.v3.day", day)
        }
        activity?.startActivity(intent)
    }

    private fun computeProgress() {

        if (modes.isEmpty()) {
            return
        }

        // Counters are cleared first because updateScreen can run many times; with no modes, the
        // previous values are kept.
        shownModeIds.clear()
        completedModeIds.clear()
        lessonsCompletedToday = 0

        for (module in modes) {
            var modeId = module.modeId
            if (!modeId.isNullOrEmpty()) {
                shownModeIds.add(modeId)

                if (module.isFinished) {
                    completedModeIds.add(modeId)
                }
            }

            // Lessons from modes with no id still count towards today's total.
            lessonsCompletedToday += module.lessonsCompleted ?: 0
        }

        day = computeDayLabel()
    }

    private fun computeDayLabel(): String? {
        // A day label is produced only when the FTUE mode is among the shown modes.
        if (!shownModeIds.contains(CoachSuportedMode.FTUE.type)) {
            return null
        }

        val ftuedStatus = prefs?.getFTUED0Status() ?: return null
        // The label names the last finished day, one less than the day count, never below zero: a
        // count of 3 gives "D2", and 0 gives "D0".
        val finishedDay = if (ftuedStatus.dayCount > 0) ftuedStatus.dayCount - 1 else 0
        return "D$finishedDay"
    }

    private fun allModesCompleted(): Boolean {
        // Both lists are filled from the same modes and completed ids are a subset of shown ids,
        // so equal sizes means every shown mode is finished. An empty list never counts as all
        // done.
        return shownModeIds.isNotEmpty() && (shownModeIds.size == completedModeIds.size)
    }

    private fun addReviewModeIfAvailable() {
        // Only called when tracking the shown event; review counts as shown but never as
        // completed, so once review is on screen allModesCompleted returns false.
        val adapterModes = modeAdapter?.getModeList() ?: return
        val reviewMode = adapterModes.firstOrNull { it.modeId.equals(CoachSuportedMode.REVIEW.type) }
        if (reviewMode != null && !reviewMode.modeId.isNullOrEmpty() ) {
            shownModeIds.add(reviewMode.modeId!!)
        }
    }

    private fun trackModeSelected(modeId : String?, buttonPressed : String?) {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.let { tracker ->
            val payload = HashMap<String, Any?>()

            // An explicit id wins; the start button passes null, so the current selection is
            // reported instead.
            if (!modeId.isNullOrEmpty()) {
                payload["Selected Mode ID"] = modeId
            } else {
                selectedMode?.let { mode ->
                    payload["Selected Mode ID"] = mode.modeId
                }
            }

            // With no button label, the label follows the start button text: finished gives
            // "Review", started gives "Continue", otherwise "Start".
            val finalButtonPressed = if (buttonPressed.isNullOrEmpty()) {
                when {
                    selectedMode?.isFinished == true -> "Review"
                    selectedMode?.isStarted == true -> "Continue"
                    else -> "Start"
                }
            } else {
                buttonPressed
            }
            payload["Button Pressed"] = finalButtonPressed

            if (!day.isNullOrEmpty()) {
                payload["Day"] = day
            }

            tracker.recordEventWithParams(
                AnalyticsEvent.TODAY_TRAINING_MAIN_SCREEN_ACTION,
                payload
            )
        }
    }

    private fun trackMainScreenShown() {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.let { tracker ->
            val payload = HashMap<String, Any?>()

            selectedMode?.let { mode ->
                payload["Selected Mode ID"] = mode.modeId
            }

            addReviewModeIfAvailable()

            payload["Modes Shown"] = shownModeIds.toString()
            payload["Modes Completed Today"] = completedModeIds.toString()
            payload["Lessons Completed Today"] = lessonsCompletedToday

            payload["All Modes Completed"] = allModesCompleted()
            payload["Modes Completed Count"] = completedModeIds.size

            if (!day.isNullOrEmpty()) {
                payload["Day"] = day
            }

            tracker.recordEventWithParams(
                AnalyticsEvent.TODAY_TRAINING_MAIN_SCREEN_SHOWN,
                payload
            )
        }
    }

    private fun trackModeChangePopup(buttonPressed : String?, change: String?) {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.let { tracker ->
            val payload = HashMap<String, Any?>()

            selectedMode?.let { mode ->
                payload["Current"] = mode.modeId
            }

            if (change != null) {
                payload["Change"] = change
            }

            payload["Button Pressed"] = buttonPressed

            if (!day.isNullOrEmpty()) {
                payload["Day"] = day
            }

            tracker.recordEventWithParams(
                AnalyticsEvent.TRAINING_MODE_CHANGE_POPUP_SHOWN,
                payload
            )
        }
    }

}
