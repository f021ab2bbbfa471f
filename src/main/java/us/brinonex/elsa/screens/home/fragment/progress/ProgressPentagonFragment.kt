package us.brinonex.elsa.screens.home.fragment.progress

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.FacebookSdk
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.screens.helper.DayStatsHandler
import us.brinonex.elsa.screens.helper.HomeScreenHelper
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.helper.ProfileScreenV3Handler
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.ViewUtils

class ProgressPentagonFragment : Fragment() {

    private var percentageText: TextView? = null
    private var nextLessonLayout: View? = null
    private var moduleTitle: TextView? = null
    private var lessonName: TextView? = null
    private var todaysGoalTitle: TextView? = null
    private var finishLessonsTitle: TextView? = null
    private var radarChart: RadarChart? = null
    private var pronunciationLayout: LinearLayout? = null
    private var fluencyLayout: LinearLayout? = null
    private var intonationLayout: LinearLayout? = null
    private var wordStressLayout: LinearLayout? = null
    private var listenLayout: LinearLayout? = null
    private var pentagonLearningPlanLayout: LinearLayout? = null

    private var pronunciationPercentage: TextView? = null
    private var fluencyPercentage: TextView? = null
    private var wordStressPercentage: TextView? = null
    private var intonationPercentage: TextView? = null
    private var listeningPercentage: TextView? = null

    private var dayStatsHandler: DayStatsHandler? = null
    private var preference: Preference? = null

    private var elsaScore: Float = 0.toFloat()
    private var pronunciationScore: Float = 0.toFloat()
    private var fluencyScore: Float = 0.toFloat()
    private var intonationScore: Float = 0.toFloat()
    private var wordStressScore: Float = 0.toFloat()
    private var listeningScore: Float = 0.toFloat()
    private var screenBaseActivity: ScreenBase? = null
    private var proficiencyLayout: LinearLayout? = null
    private var bootstrapMode: Boolean = false

    private var pentagonLayout: LinearLayout? = null
    private var levelScreenHelper: LevelScreenHelper? = null
    private var proficiencyLevel: String = ""
    private var viewCreated = false
    private var learningPlanLayout: RelativeLayout? = null
    private var lessonFinishedCount: TextView? = null
    private var circularProgressBar: CircularProgressBarRoundedCorners? = null
    private var pentagonProgressBar: CircularProgressBarRoundedCorners? = null
    private var progressBar1: CircularProgressBarRoundedCorners? = null
    private var progressBar2: CircularProgressBarRoundedCorners? = null
    private var progressBar3: CircularProgressBarRoundedCorners? = null
    private var progressBar4: CircularProgressBarRoundedCorners? = null
    private var progressBar5: CircularProgressBarRoundedCorners? = null
    private var progressBar6: CircularProgressBarRoundedCorners? = null
    private var progressBar7: CircularProgressBarRoundedCorners? = null
    private var progressText1: TextView? = null
    private var progressText2: TextView? = null
    private var progressText3: TextView? = null
    private var progressText4: TextView? = null
    private var progressText5: TextView? = null
    private var progressText6: TextView? = null
    private var progressText7: TextView? = null
    private var lessonText: TextView? = null
    private var levelText: TextView? = null
    private var findLevelButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference = GlobalContext.get(GlobalContext.PREFS)
        dayStatsHandler = DayStatsHandler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pentagon_progress, container, false)
        learningPlanLayout = view!!.findViewById<RelativeLayout?>(R.id.learning_plan_layout)
        levelText = view!!.findViewById<TextView?>(R.id.tv_pentagon_level)
        percentageText = view!!.findViewById<TextView?>(R.id.tv_pentagon_percentage)
        proficiencyLayout = view!!.findViewById<LinearLayout?>(R.id.ll_pentagon_proficiency)
        pentagonLayout = view!!.findViewById<LinearLayout?>(R.id.ll_pentagon)
        pentagonProgressBar = view!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.pentagon_circular_progressbar)
        radarChart = view!!.findViewById<RadarChart?>(R.id.rc_pentagon)
        pronunciationPercentage = view!!.findViewById<TextView?>(R.id.pronunication_percentage)
        wordStressPercentage = view!!.findViewById<TextView?>(R.id.wordstress_percentage)
        intonationPercentage = view!!.findViewById<TextView?>(R.id.intonation_percentage)
        fluencyPercentage = view!!.findViewById<TextView?>(R.id.fluency_percentage)
        listeningPercentage = view!!.findViewById<TextView?>(R.id.listening_percentage)
        pronunciationLayout = view!!.findViewById<LinearLayout?>(R.id.ll_pronunciation)
        fluencyLayout = view!!.findViewById<LinearLayout?>(R.id.ll_fluency)
        intonationLayout = view!!.findViewById<LinearLayout?>(R.id.ll_intonation)
        wordStressLayout = view!!.findViewById<LinearLayout?>(R.id.ll_word_stress)
        listenLayout = view!!.findViewById<LinearLayout?>(R.id.ll_listen)
        pentagonLearningPlanLayout = view!!.findViewById<LinearLayout?>(R.id.ll_pentagon_learning_plan)
        findLevelButton = view!!.findViewById<TextView?>(R.id.pentagon_find_your_level_now_button)

        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)

        pronunciationLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.PRONUNCIATION_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(context, R.drawable.assessment_v2_mic_active, getString(R.string.pentagon_pronunciation), R.string.pentagon_pronunciation_desc_text)
        }

        fluencyLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.FLUENCY_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(context, R.drawable.fluency_game_icon_v2, getString(R.string.pentagon_fluency), R.string.pentagon_pronunciation_fluency_text)
        }

        intonationLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.INTONATION_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(context, R.drawable.intonation_game_icon_v2, getString(R.string.pentagon_intonation), R.string.pentagon_pronunciation_intonation_text)
        }

        wordStressLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.WORD_STRESS_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(context, R.drawable.stress_game_icon_v2, getString(R.string.pentagon_stress), R.string.pentagon_pronunciation_stress_text)
        }

        listenLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.LISTENING_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(context, R.drawable.listening_game_icon_v2, getString(R.string.pentagon_listening), R.string.pentagon_pronunciation_listening_text)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenBaseActivity = activity as? ScreenBase
        viewCreated = true
        populateData(false)
    }

    fun populateData(isFromTab: Boolean) {
        // populateData is public and may be called from a tab switch before onViewCreated, when
        // the view fields are still null; the flag makes that call a no-op.
        if (!viewCreated){
            return
        }
        // Must run before the chart and goal setup because the returned flag decides which of the
        // two layouts is shown below.
        bootstrapMode = populateLevelData()
        pentagonLayout?.visibility = View.VISIBLE
        radarChart?.description?.isEnabled = false
        radarChart?.setDrawWeb(true)
        radarChart?.setWebColor(R.color.transparent)
        radarChart?.isRotationEnabled = false
        populateRadarChart()

        radarChart?.animateXY(
                1400, 1400,
                Easing.EaseInOutQuad
        )
        val xAxis = radarChart?.xAxis
        xAxis?.textSize = 9f
        xAxis?.yOffset = 0f
        xAxis?.xOffset = 0f
        xAxis?.valueFormatter = object : ValueFormatter() {
            // All labels are empty, so the axes draw no text; the modulo keeps any index inside
            // the five slots.
            private val mActivities = arrayOf("", "", "", "", "")

            override fun getFormattedValue(value: Float): String {
                return mActivities[value.toInt() % mActivities.size]
            }
        }
        xAxis?.textColor = Color.WHITE

        val yAxis = radarChart?.yAxis
        // Six forced labels split the radial axis evenly from 0; labels are hidden, so this only
        // sets the web rings.
        yAxis?.setLabelCount(6, true)
        yAxis?.textSize = 9f
        yAxis?.axisMinimum = 0F
        yAxis?.setDrawLabels(false)
        radarChart?.legend?.isEnabled = false
        // A user not in bootstrap mode gets the daily goal panel; a bootstrap user gets the
        // assessment prompt instead and the pentagon is hidden.
        if (!bootstrapMode) {
            if (isFromTab) {
                // The intro popup is shown once, only on a tab-triggered refresh; the preference
                // is set right after so later refreshes skip it.
                val showIntroPentagonV3Popup = preference?.showPentagonIntroductionPopup()
                // Throws if preference is null, since the safe call above then yields null.
                if (!showIntroPentagonV3Popup!!) {
                    AlertUtils.showInitialPopup(context, R.drawable.pentagon_bootstrap_popup_ic, getString(R.string.pentagon_bootstrap_introduction), R.string.pentagon_bootstrap_popup_desc)
                    preference?.setPentagonIntroductionPopupShow(true)
                }
            }
            // The goal view must be inflated before populateDailyGoal, which writes into the
            // fields this call assigns.
            setupDailyGoalView()
            populateDailyGoal()
            pentagonLearningPlanLayout?.visibility = View.GONE
        } else {
            showAssessmentPrompt()
        }
    }

    private fun populateDailyGoal() {
        val todayHelper = TodayHelper(screenBaseActivity)
        dayStatsHandler = DayStatsHandler()
        var lessonCountNoDays = dayStatsHandler?.lessonCountForLastSevenDays ?: mapOf<String, Int>()
        // The large ring is 10 dp wide and the seven day rings 2 dp; widths are converted to
        // pixels in styleProgressBar.
        styleProgressBar(circularProgressBar, 10F)
        styleProgressBar(progressBar1, 2F)
        styleProgressBar(progressBar2, 2F)
        styleProgressBar(progressBar3, 2F)
        styleProgressBar(progressBar4, 2F)
        styleProgressBar(progressBar5, 2F)
        styleProgressBar(progressBar6, 2F)
        styleProgressBar(progressBar7, 2F)

        val dailyGoalHelper = DailyGoalHelper()
        val lessonGoals = dailyGoalHelper.getDailyLesson()
        // Integer division: a goal of 3 gives 33 per lesson, so three lessons show 99, not 100; a
        // goal above 100 gives 0, and a goal of 0 throws ArithmeticException.
        val percentagePerLesson = 100 / lessonGoals
        var position = 1
        if (!lessonCountNoDays.isEmpty()) {
            // Entries fill slots 1 to 7 in the map's iteration order; any entry past the seventh
            // still advances position but matches no branch and is dropped.
            lessonCountNoDays.entries.forEach {
                val day = it.key
                val count = it.value
                // Fallback label when the day key is null or empty; otherwise the first character
                // of the key is shown.
                var initial = "s"
                if (!day.isNullOrEmpty()) {
                    initial = day[0].toString()
                }
                when (position) {
                    1 -> {
                        progressText1?.text = initial
                        // Progress is count times the per-lesson share and is not capped here, so
                        // 4 lessons against a goal of 2 (50 each) passes 200.
                        progressBar1?.setProgress(count * percentagePerLesson)
                    }
                    2 -> {
                        progressText2?.text = initial
                        progressBar2?.setProgress(count * percentagePerLesson)
                    }
                    3 -> {
                        progressText3?.text = initial
                        progressBar3?.setProgress(count * percentagePerLesson)
                    }
                    4 -> {
                        progressText4?.text = initial
                        progressBar4?.setProgress(count * percentagePerLesson)
                    }
                    5 -> {
                        progressText5?.text = initial
                        progressBar5?.setProgress(count * percentagePerLesson)
                    }
                    6 -> {
                        progressText6?.text = initial
                        progressBar6?.setProgress(count * percentagePerLesson)
                    }
                    7 -> {
                        progressText7?.text = initial
                        progressBar7?.setProgress(count * percentagePerLesson)
                    }
                }
                position++
            }
        }

        val noOfLessonFinished = dayStatsHandler?.lessonsFinishedToday ?: 0

        // The singular is used for 0 as well as 1, since the test is <= 1.
        lessonText?.text = if (noOfLessonFinished <= 1) "Lesson" else "Lessons"
        lessonFinishedCount?.text = TextUtils.concat(noOfLessonFinished.toString() + "/" + lessonGoals)
        // Same integer share as the day rings, so a goal of 3 met in full shows 99.
        circularProgressBar?.setProgress(percentagePerLesson * noOfLessonFinished)
        todaysGoalTitle?.text = getString(if (noOfLessonFinished < lessonGoals) R.string.todays_goal else R.string.finished_todays_goal)
        val finishLessonGoal = if (noOfLessonFinished < lessonGoals) {
            val title = getString(R.string.finish_5_lessons, lessonGoals.toString())
            // Only the literal English word is swapped, so the singular fix applies only where the
            // localized string contains "Lessons".
            if (lessonGoals == 1 && title.contains("Lessons")) {
                // replace Lessons to Lesson
                title.replace("Lessons", "Lesson")
            } else {
                title
            }
        } else {
            getString(R.string.practice_more_lessons)
        }
        finishLessonsTitle?.text = finishLessonGoal
        val nextLesson = todayHelper.findNextLesson()
        // set next lesson title
        nextLessonLayout?.visibility = View.GONE
        if (nextLesson != null) {
            // Before the goal is met the module's theme name is shown; afterwards a generic "next
            // lesson" heading replaces it.
            moduleTitle?.text = if (noOfLessonFinished < lessonGoals) nextLesson.themeName else getString(R.string.next_lesson)
            val languageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)
            val lessonTitle = nextLesson.lesson.getNameI18n(languageCode) + " - " + nextLesson.lesson.getTitleI18n(languageCode)
            lessonName?.text = lessonTitle
            nextLessonLayout?.visibility = View.VISIBLE
            // set the click listener
            nextLessonLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // open next lesson
                    val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
                    if (analyticsTracker != null) {
                        val params = HashMap<String, Any>()
                        params.put("Module Id", nextLesson.lesson.moduleId)
                        params.put("Level Id", nextLesson.lesson.lessonId)
                        params.put("From", "Elsa Progress Screen")
                        analyticsTracker.recordEventWithParams(AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, params)
                    }
                    trackProgressScreenShownEvent("Lesson")
                    val homeScreenHelper = HomeScreenHelper(screenBaseActivity)
                    // The request code lets the hosting activity tell this result apart in
                    // onActivityResult.
                    homeScreenHelper.openLevelListScreenAndLesson(nextLesson.module, nextLesson.lesson, true, ProgressPentagonFragment.PROGRESS_FRAGMENT_REQUEST_CODE)
                }
            })
        }
    }

    private fun setupDailyGoalView() {
        learningPlanLayout?.visibility = View.VISIBLE
        val inflater = layoutInflater
        // Inflated against the fragment root only for layout params; attachToRoot is false and the
        // view is added to learningPlanLayout below.
        var dailyGoalVV = inflater?.inflate(R.layout.pentagon_screen_v3_daily_goal_layout, view as ViewGroup, false)

        lessonFinishedCount = dailyGoalVV!!.findViewById<TextView?>(R.id.lesson_finished_count)
        circularProgressBar = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.circularProgressbar)
        progressBar1 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_1)
        progressBar2 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_2)
        progressBar3 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_3)
        progressBar4 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_4)
        progressBar5 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_5)
        progressBar6 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_6)
        progressBar7 = dailyGoalVV!!.findViewById<CircularProgressBarRoundedCorners?>(R.id.progress_bar_7)
        progressText1 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_1)
        progressText2 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_2)
        progressText3 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_3)
        progressText4 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_4)
        progressText5 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_5)
        progressText6 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_6)
        progressText7 = dailyGoalVV!!.findViewById<TextView?>(R.id.progress_7)
        lessonText = dailyGoalVV!!.findViewById<TextView?>(R.id.lesson_text)
        nextLessonLayout = dailyGoalVV!!.findViewById<View?>(R.id.next_lesson_layout)
        moduleTitle = dailyGoalVV!!.findViewById<TextView?>(R.id.module_title)
        lessonName = dailyGoalVV!!.findViewById<TextView?>(R.id.lesson_name)
        todaysGoalTitle = dailyGoalVV!!.findViewById<TextView?>(R.id.todays_goal_title)
        finishLessonsTitle = dailyGoalVV!!.findViewById<TextView?>(R.id.finish_lessons_title)
        // Clearing first keeps repeated populateData calls from stacking copies of the daily goal
        // view.
        learningPlanLayout?.removeAllViews()
        learningPlanLayout?.addView(dailyGoalVV)
    }

    private fun populateLevelData(): Boolean {
        // A score of -1 marks "no score", which becomes progress -1 on the ring and is passed to
        // getProficiencyLevel as -1.
        elsaScore= computeEpsScore()
        val bootstrapMode = isBootstrapMode()
        proficiencyLayout?.visibility = if (bootstrapMode) View.GONE else View.VISIBLE
        // Bootstrap users see "N/A" instead of a percentage.
        val percentage = if (bootstrapMode) "N/A" else ScoreFormatter.getRoundedStringPercent(elsaScore)
        percentageText?.setText(percentage)
        levelScreenHelper = LevelScreenHelper(screenBaseActivity)
        proficiencyLevel = levelScreenHelper!!.getProficiencyLevel(elsaScore.toInt())
        levelText?.setText(proficiencyLevel)
        styleProgressBar(pentagonProgressBar, 15F)
        pentagonProgressBar?.setProgress(elsaScore.toInt())
        return bootstrapMode
    }

    private fun styleProgressBar(corners: CircularProgressBarRoundedCorners?, progressWidth : Float){
        // Skipped entirely when the fragment is detached, since colors need a context.
        activity?.let {
            corners?.useRoundedCorners(true)
            corners?.useGradientColors(true)
            val colorsArray = intArrayOf(ContextCompat.getColor(it, R.color.profile_v3_progress_gradient_1), ContextCompat.getColor(it, R.color.pentagon_progress_gradient2_color))
            corners?.setGradientColors(colorsArray)
            corners?.setBackgroundColor(ContextCompat.getColor(it, R.color.profile_v3_day_progress_bg_color))
            // Uses the application context from the Facebook SDK rather than the activity for the
            // dp-to-pixel conversion.
            val pixel = ViewUtils.convertDpToPixel(progressWidth, FacebookSdk.getApplicationContext())
            corners?.setProgressWidth(pixel)
        }
    }

    /**
     * True only when the first stored assessment test has a non-empty results list; later entries
     * are not checked.
     */
    private fun hasTakenAssessmentTest(): Boolean {
        val anyTestTaken = preference?.userState?.assessmentTests
        // Null, empty list, null first entry and null results all give false.
        val result = anyTestTaken != null &&
                !anyTestTaken.isEmpty() &&
                anyTestTaken[0]?.results?.isEmpty() == false
        return result
    }

    private fun isBootstrapMode(): Boolean {
        val hasAnyAssessment = preference?.userState != null &&
                preference?.globalScoreHolder != null &&
                preference!!.globalScoreHolder!!.isBootstrap

        return hasAnyAssessment
    }

    private fun computeEpsScore(): Float {
        val hasAnyScores = preference?.userState != null &&
                preference!!.globalScoreHolder != null
        // Missing user state or score holder yields -1, the "no score" marker.
        var eps = if (hasAnyScores) preference!!.globalScoreHolder!!.eps else -1.toFloat()
        val bootstrapMode = if (hasAnyScores) preference!!.globalScoreHolder!!.isBootstrap else false

        // Zero, negative and bootstrap scores are all normalised to -1 so callers test one value.
        if (eps <= 0 || bootstrapMode) {
            eps = -1F
        }

        return eps
    }

    private fun showAssessmentPrompt() {

        pentagonLearningPlanLayout?.visibility = View.VISIBLE
        learningPlanLayout?.visibility = View.GONE
        pentagonLayout?.visibility = View.GONE

        findLevelButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Guards against double taps starting the assessment screen twice; input is
                // re-enabled right after the start call.
                if (ViewUtils.isUserInputDisabled()) {
                    return
                }
                ViewUtils.disableUserinput()
                trackProgressScreenShownEvent("Test")
                val activity = activity
                if (activity != null) {
                    val profileScreenIntent = Intent(getActivity(), AssessmentIntroScreen::class.java)
                    // Started through the activity, not the fragment, so the result arrives at the
                    // activity with this request code.
                    activity.startActivityForResult(profileScreenIntent, PROGRESS_FRAGMENT_REQUEST_CODE)
                }
                ViewUtils.enableUserInput()
            }
        })
    }


    private fun populateRadarChart() {

        // Reset first so a missing score holder shows zeros instead of values from an earlier
        // call.
        pronunciationScore = 0f
        fluencyScore = 0f
        intonationScore = 0f
        wordStressScore = 0f
        listeningScore = 0f

        if (preference != null && preference!!.globalScoreHolder != null) {
            pronunciationScore = preference!!.globalScoreHolder!!.ons
            fluencyScore = preference!!.globalScoreHolder!!.fls
            intonationScore = preference!!.globalScoreHolder!!.sis
            wordStressScore = preference!!.globalScoreHolder!!.wss
            listeningScore = preference!!.globalScoreHolder!!.lis
        }
        val entries1 = ArrayList<RadarEntry>()
        val entries2 = ArrayList<RadarEntry>()
        // Axis order is fixed: pronunciation, fluency, intonation, word stress, listening;
        // entries1 and entries2 must keep matching indexes.
        for (i in 0..4) {
            if (i == 0) {
                entries1.add(RadarEntry(pronunciationScore))
                // Scores of zero or below are shown as "N/A" rather than 0%.
                pronunciationPercentage?.setText(if (pronunciationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(pronunciationScore, true))
            } else if (i == 1) {
                entries1.add(RadarEntry(fluencyScore))
                fluencyPercentage?.setText(if (fluencyScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(fluencyScore, true))
            } else if (i == 2) {
                entries1.add(RadarEntry(intonationScore))
                intonationPercentage?.setText(if (intonationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(intonationScore, true))
            } else if (i == 3) {
                entries1.add(RadarEntry(wordStressScore))
                wordStressPercentage?.setText(if (wordStressScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(wordStressScore, true))
            } else {
                entries1.add(RadarEntry(listeningScore))
                listeningPercentage?.setText(if (listeningScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(listeningScore, true))
            }
            // A constant 100 on every axis draws the full outer pentagon behind the score shape.
            entries2.add(RadarEntry(100F))
        }

        val dataSet1 = RadarDataSet(entries1, "Last Week")
        // Throws if the fragment is not hosted by a ScreenBase, since screenBaseActivity is then
        // null.
        dataSet1.color = ContextCompat.getColor(screenBaseActivity!!, R.color.pentagon_inside_stroke_color)
        dataSet1.fillDrawable = ContextCompat.getDrawable(screenBaseActivity!!, R.drawable.pentagon_inside_gradient)
        dataSet1.setDrawFilled(true)
        dataSet1.lineWidth = 2f
        dataSet1.isDrawHighlightCircleEnabled = false
        dataSet1.setDrawHighlightIndicators(false)

        val dataSet2 = RadarDataSet(entries2, "This Week")
        dataSet2.color = ContextCompat.getColor(screenBaseActivity!!, R.color.pentagon_full_color)
        dataSet2.fillDrawable = ContextCompat.getDrawable(screenBaseActivity!!, R.drawable.pentagon_full_gradient)
        dataSet2.setDrawFilled(true)
        // Zero width hides the outline of the full pentagon so only its fill shows.
        dataSet2.lineWidth = 0f
        dataSet2.isDrawHighlightCircleEnabled = false
        dataSet2.setDrawHighlightIndicators(false)

        val sets = ArrayList<IRadarDataSet>()
        sets.add(dataSet1)
        sets.add(dataSet2)

        val data = RadarData(sets)
        data.setValueTextSize(8f)
        data.setDrawValues(false)
        data.setValueTextColor(Color.WHITE)

        radarChart?.data = data
        radarChart?.invalidate()

    }

    fun trackProgressScreenShownEvent(buttonPressed : String) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        if (analyticsTracker != null) {
            val params = HashMap<String, Any?>()
            val profileScreenV3Handler = ProfileScreenV3Handler()
            val id = profileScreenV3Handler.getProgressTodayV3()?.version
            // The ID is added only when a version is present, so the event may lack this key.
            if (!id.isNullOrEmpty()) {
                params.put("ID", profileScreenV3Handler.getProgressTodayV3()?.version!!)
            }
            params.put("Bootstrap Mode", bootstrapMode)
            params.put("Test Completed", hasTakenAssessmentTest())
            params.put("Lessons Completed", dayStatsHandler?.lessonsFinishedToday ?: 0)
            // The button label follows whether an assessment was taken, independent of what was
            // pressed, which goes in "Button Pressed".
            params.put(AnalyticsEvent.BUTTON, if (hasTakenAssessmentTest()) "Lesson" else "Test")
            params.put("Button Pressed", buttonPressed)
            // elsaScore may be -1 here when no score exists.
            params.put("ELSA Score", ScoreFormatter.getRoundedPercentage(elsaScore))
            params.put("Pronunciation Score", ScoreFormatter.getRoundedPercentage(pronunciationScore))
            params.put("Fluency Score", ScoreFormatter.getRoundedPercentage(fluencyScore))
            params.put("Intonation score", ScoreFormatter.getRoundedPercentage(intonationScore))
            params.put("Word Stress Score", ScoreFormatter.getRoundedPercentage(wordStressScore))
            params.put("Listening Score", ScoreFormatter.getRoundedPercentage(listeningScore))
            analyticsTracker.recordEventWithParams(AnalyticsEvent.PROGRESS_SCREEN_SHOWN, params)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val PROGRESS_FRAGMENT_REQUEST_CODE: Int = 10
    }
}
