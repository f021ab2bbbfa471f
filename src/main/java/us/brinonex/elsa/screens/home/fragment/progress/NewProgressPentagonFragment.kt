package us.brinonex.elsa.screens.home.fragment.progress

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.FacebookSdk
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import java.text.SimpleDateFormat
import java.util.Calendar
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.libraryclass.ArcProgress
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentHelper
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen
import us.brinonex.elsa.screens.helper.DailyGoalHelper
import us.brinonex.elsa.screens.helper.DayStatsHandler
import us.brinonex.elsa.screens.helper.HomeScreenHelper
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.helper.ProfileScreenV3Handler
import us.brinonex.elsa.screens.helper.ProgressStatsHandler
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.NewAssessmentScreenActivity
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.share.ShareLinkGenerator
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.screens.widget.LineChart.LineChartCustom
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.MpChartUtils
import us.brinonex.elsa.utils.ViewUtils
import us.brinonex.elsa.global.GlobalContext

class NewProgressPentagonFragment : Fragment() {
    private var levelScreenHelper: LevelScreenHelper? = null
    private var screenBase: ScreenBase? = null
    private var pentagonChart: RadarChart? = null
    private var pronunciationPercent: TextView? = null
    private var fluencyPercent: TextView? = null
    private var wordStressPercent: TextView? = null
    private var intonationPercent: TextView? = null
    private var listeningPercent: TextView? = null
    private var findLevelButton: TextView? = null
    private var nextLessonView: View? = null
    private var nextLessonSubtitle: TextView? = null
    private var nextLessonTitle: TextView? = null
    private var dailyGoalProgress: CircularProgressBarRoundedCorners? = null
    private var dayProgress7: CircularProgressBarRoundedCorners? = null
    private var dayProgress6: CircularProgressBarRoundedCorners? = null
    private var dayProgress5: CircularProgressBarRoundedCorners? = null
    private var dayProgress4: CircularProgressBarRoundedCorners? = null
    private var dayProgress3: CircularProgressBarRoundedCorners? = null
    private var dayProgress2: CircularProgressBarRoundedCorners? = null
    private var dayProgress1: CircularProgressBarRoundedCorners? = null
    private var dayLabel7: TextView? = null
    private var dayLabel6: TextView? = null
    private var dayLabel5: TextView? = null
    private var dayLabel4: TextView? = null
    private var dayLabel3: TextView? = null
    private var dayLabel2: TextView? = null
    private var dayLabel1: TextView? = null
    private var todaysGoal: TextView? = null
    private var lessonsCountLabel: TextView? = null
    private var goalDescription: TextView? = null
    private var lessonsProgressText: TextView? = null
    private var proficiencyLevel: String = ""
    private var semiCircleProgress: ArcProgress? = null
    private var pentagonProgress: CircularProgressBarRoundedCorners? = null
    private var pentagonPercentage: TextView? = null
    private var pentagonLevel: TextView? = null
    private var ieltsLayout: ConstraintLayout? = null
    private var ieltsScoreText: TextView? = null
    private var ieltsScoreShareText: TextView? = null
    private var ieltsLevel: TextView? = null
    private var ieltsLevelShare: TextView? = null
    private var learningPlanLayout: RelativeLayout? = null
    private var shareQuestionBackground: ImageView? = null
    private var infoIcon: ImageView? = null
    private var bootstrapImage: ImageView? = null
    private var bootstrapDescription: TextView? = null
    private var findMyLevelButton: TextView? = null
    private var shareTitle: TextView? = null
    private var preference: Preference? = null
    private var fluencyScore: Float = 0F
    private var pronunciationScore: Float = 0F
    private var intonationScore: Float = 0F
    private var wordStressScore: Float = 0F
    private var listeningScore: Float = 0F
    private var ieltsScore: Float = 0F
    private var overallScore: Float = 0F
    private var bootstrapMode: Boolean = false
    private var viewCreated: Boolean = false
    private var questionBackground: ImageView? = null
    private var shareQuestionIcon: ImageView? = null
    private var questionIcon: ImageView? = null
    private var shareLayout: LinearLayout? = null
    private var pronunciationLayout: LinearLayout? = null
    private var fluencyLayout: LinearLayout? = null
    private var intonationLayout: LinearLayout? = null
    private var wordStressLayout: LinearLayout? = null
    private var listenLayout: LinearLayout? = null
    private var sharePentagonChart: RadarChart? = null
    private var pronunciationPercent2: TextView? = null
    private var wordStressPercent2: TextView? = null
    private var intonationPercent2: TextView? = null
    private var fluencyPercent2: TextView? = null
    private var listeningPercent2TextView: TextView? = null
    private var shareLinkGenerator: ShareLinkGenerator? = null

    private var chartLayout: RelativeLayout? = null
    private var lastEndValueText: TextView? = null

    private var twelveMonthFirstScore: Float = 0F
    private var sevenDayFirstScore: Float = 0F
    private var sevenDaysLayout: LinearLayout? = null
    private var twelveMonthLayout: LinearLayout? = null
    private var sevenDaysTab: TextView? = null
    private var allTimeTab: TextView? = null
    private var monthLabel1: TextView? = null
    private var monthLabel2: TextView? = null
    private var monthLabel3: TextView? = null
    private var monthLabel4: TextView? = null
    private var monthLabel5: TextView? = null
    private var monthLabel6: TextView? = null
    private var monthLabel7: TextView? = null
    private var monthLabel8: TextView? = null
    private var monthLabel9: TextView? = null
    private var monthLabel10: TextView? = null
    private var monthLabel11: TextView? = null
    private var monthLabel12: TextView? = null
    private var startValueText: TextView? = null
    private var endValueText: TextView? = null
    private var dayName1: TextView? = null
    private var dayName2: TextView? = null
    private var dayName3: TextView? = null
    private var dayName4: TextView? = null
    private var dayName5: TextView? = null
    private var dayName6: TextView? = null
    private var dayName7: TextView? = null
    private var noScoreText: TextView? = null
    private var sevenDayStartRatio = 0.0
    private var sevenDayEndRatio = 0.0
    private var twelveMonthStartRatio = 0.0
    private var twelveMonthEndRatio = 0.0
    private var sevenDayFirstIndex = 0
    private var twelveMonthFirstIndex = 0
    private var activeMonthCount = 0
    private var assessmentLayout: RelativeLayout? = null

    private var lessonCountByDay: Map<String, Int>? = null
    private var dayStatsHandler: DayStatsHandler? = null
    private var valueLayout: RelativeLayout? = null
    private var progressChartLayout: LinearLayout? = null
    private var secondStartValue: TextView? = null
    private var sharePentagonLevel: TextView? = null
    private var sharePentagonPercentage: TextView? = null
    private var sharePentagonProgress: CircularProgressBarRoundedCorners? = null

    private var progressLineChart: LineChartCustom? = null
    private var progressLineDataSet: LineDataSet? = null
    private var sevenDayEntries: ArrayList<Entry?> = arrayListOf()
    private var twelveMonthEntries: ArrayList<Entry?> = arrayListOf()
    private var twelveMonthPoints: ArrayList<Float>? = arrayListOf()
    private var sevenDayPoints: ArrayList<Float>? = arrayListOf()
    private var sevenDayStarted = false
    private var twelveMonthStarted = false
    private var sevenDayHasGaps = false

    companion object {
        const val PROGRESS_BUTTON_ID = "progress_button"
        const val PROGRESS_FRAGMENT_REQUEST_CODE = 10
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference = GlobalContext.get(GlobalContext.PREFS)
        dayStatsHandler = DayStatsHandler()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_new_pentagon_progress, container, false)
        learningPlanLayout = view.findViewById(R.id.learning_plan_layout)
        pentagonLevel = view.findViewById(R.id.tv_pentagon_level)
        sharePentagonLevel = view.findViewById(R.id.tv_share_pentagon_level)
        pentagonPercentage = view.findViewById(R.id.tv_pentagon_percentage)
        sharePentagonPercentage = view.findViewById(R.id.tv_share_pentagon_percentage)
        val layout = view.findViewById<LinearLayout>(R.id.ll_pentagon_proficiency)
        val layout2 = view.findViewById<LinearLayout>(R.id.ll_pentagon)
        pentagonProgress = view.findViewById(R.id.pentagon_circular_progressbar)
        sharePentagonProgress = view.findViewById(R.id.pentagon_share_circular_progressbar)
        pentagonChart = view.findViewById(R.id.rc_pentagon)
        sharePentagonChart = view.findViewById(R.id.rc_share_pentagon)
        pronunciationPercent = view.findViewById(R.id.pronunication_percentage)
        pronunciationPercent2 = view.findViewById(R.id.pronunication_percentage_share)
        wordStressPercent = view.findViewById(R.id.wordstress_percentage)
        wordStressPercent2 = view.findViewById(R.id.wordstress_percentage_share)
        intonationPercent = view.findViewById(R.id.intonation_percentage)
        intonationPercent2 = view.findViewById(R.id.intonation_percentage_share)
        fluencyPercent = view.findViewById(R.id.fluency_percentage)
        fluencyPercent2 = view.findViewById(R.id.fluency_percentage_share)
        listeningPercent = view.findViewById(R.id.listening_percentage)
        listeningPercent2TextView = view.findViewById(R.id.listening_percentage_share)
        pronunciationLayout = view.findViewById(R.id.ll_pronunciation)
        fluencyLayout = view.findViewById(R.id.ll_fluency)
        intonationLayout = view.findViewById(R.id.ll_intonation)
        wordStressLayout = view.findViewById(R.id.ll_word_stress)
        listenLayout = view.findViewById(R.id.ll_listen)
        findLevelButton = view.findViewById(R.id.pentagon_find_your_level_now_button)
        ieltsLayout = view.findViewById(R.id.const_ielts)
        ieltsScoreText = view.findViewById(R.id.tv_ielts_score)
        ieltsScoreShareText = view.findViewById(R.id.tv_ielts_score_share)
        shareTitle = view.findViewById(R.id.tv_share_title)
        ieltsLevel = view.findViewById(R.id.tv_ielts_level)
        ieltsLevelShare = view.findViewById(R.id.tv_ielts_level_share)
        semiCircleProgress = view.findViewById(R.id.semi_circle_progress)
        infoIcon = view.findViewById(R.id.iv_info)
        questionBackground = view.findViewById(R.id.iv_progress_question_bg)
        shareQuestionBackground = view.findViewById(R.id.iv_share_progress_question_bg)
        questionIcon = view.findViewById(R.id.iv_progress_question)
        shareQuestionIcon = view.findViewById(R.id.iv_share_progress_question)
        bootstrapImage = view.findViewById(R.id.iv_bootstrap_pentagon)
        findMyLevelButton = view.findViewById(R.id.tv_find_my_level)
        bootstrapDescription = view.findViewById(R.id.tv_bootstrap_description)
        val ielts = view.findViewById<LinearLayout>(R.id.ll_ielts)
        shareLayout = view.findViewById(R.id.ll_share)
        sevenDaysLayout = view.findViewById(R.id.ll_seven_days)
        twelveMonthLayout = view.findViewById(R.id.ll_twelve_month)
        endValueText = view.findViewById(R.id.tv_end_value)
        startValueText = view.findViewById(R.id.tv_start_value)
        lastEndValueText = view.findViewById(R.id.tv_last_end_value)
        noScoreText = view.findViewById(R.id.tv_days)
        chartLayout = view.findViewById(R.id.rl_chart)
        twelveMonthLayout?.setVisibility(View.GONE)
        sevenDaysLayout?.setVisibility(View.VISIBLE)
        assessmentLayout = view.findViewById(R.id.rl_assessment)
        progressLineChart = view.findViewById(R.id.progress_line_chart)

        valueLayout = view.findViewById(R.id.rl_value)
        progressChartLayout = view.findViewById(R.id.ll_progress_chart)
        secondStartValue = view.findViewById(R.id.tv_second_start_value)
        monthLabel1 = view.findViewById(R.id.m1)
        monthLabel2 = view.findViewById(R.id.m2)
        monthLabel3 = view.findViewById(R.id.m3)
        monthLabel4 = view.findViewById(R.id.m4)
        monthLabel5 = view.findViewById(R.id.m5)
        monthLabel6 = view.findViewById(R.id.m6)
        monthLabel7 = view.findViewById(R.id.m7)
        monthLabel8 = view.findViewById(R.id.m8)
        monthLabel9 = view.findViewById(R.id.m9)
        monthLabel10 = view.findViewById(R.id.m10)
        monthLabel11 = view.findViewById(R.id.m11)
        monthLabel12 = view.findViewById(R.id.m12)
        dayName1 = view.findViewById(R.id.d1)
        dayName2 = view.findViewById(R.id.d2)
        dayName3 = view.findViewById(R.id.d3)
        dayName4 = view.findViewById(R.id.d4)
        dayName5 = view.findViewById(R.id.d5)
        dayName6 = view.findViewById(R.id.d6)
        dayName7 = view.findViewById(R.id.d7)


        // A missing profile gives an empty name in the title.
        val username = preference?.getUserProfile()?.getUsername() ?: ""
        shareTitle?.text = getString(R.string.progress_share_title, username)
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)
        findMyLevelButton?.setOnClickListener {
            if (bootstrapMode) {
                openAssessment()
            } else {
                ScreenTransitionUtils.onUpgradeButtonPress(
                    activity, "Profile Screen", false
                )
            }
        }
        infoIcon?.setOnClickListener {
            AlertUtils.showDisclaimerPopup(activity, infoIcon)
        }
        pronunciationLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.PRONUNCIATION_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(
                context,
                R.drawable.assessment_v2_mic_active,
                getString(R.string.pentagon_pronunciation),
                R.string.pentagon_pronunciation_desc_text
            )
        }
        fluencyLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.FLUENCY_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(
                context,
                R.drawable.fluency_game_icon_v2,
                getString(R.string.pentagon_fluency),
                R.string.pentagon_pronunciation_fluency_text
            )
        }
        intonationLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.INTONATION_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(
                context,
                R.drawable.intonation_game_icon_v2,
                getString(R.string.pentagon_intonation),
                R.string.pentagon_pronunciation_intonation_text
            )
        }
        wordStressLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.WORD_STRESS_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(
                context,
                R.drawable.stress_game_icon_v2,
                getString(R.string.pentagon_stress),
                R.string.pentagon_pronunciation_stress_text
            )
        }
        listenLayout?.setOnClickListener {
            analyticsTracker.recordEvent(AnalyticsEvent.LISTENING_SKILL_BUTTON_PRESSES)
            AlertUtils.showInitialPopup(
                context,
                R.drawable.listening_game_icon_v2,
                getString(R.string.pentagon_listening),
                R.string.pentagon_pronunciation_listening_text
            )
        }
        shareLayout?.setOnClickListener {
            // The generator is made on the first tap and reused. It stays null when the activity
            // is not a ScreenBase, and sharing is then skipped.
            if (shareLinkGenerator == null) {
                shareLinkGenerator = screenBase?.let {
                    ShareLinkGenerator(
                        it, PROGRESS_BUTTON_ID, "",
                        getString(R.string.improve_english_share_message), HashMap()
                    )
                }
            }
            // The hidden share layout, which holds the second copies of the score views, is
            // captured as the shared image.
            val firstLayout = view.findViewById<RelativeLayout>(R.id.ll_share_progress)
            shareLinkGenerator?.shareWithBitmap(firstLayout)
        }
        assessmentLayout?.setOnClickListener {
            val intent = Intent(activity, NewAssessmentScreenActivity::class.java)
            startActivity(intent)
        }
        sevenDaysTab = view.findViewById(R.id.tv_seven_days)
        allTimeTab = view.findViewById(R.id.tv_all_time)
        // Runs before any data is loaded, so the first pass shows the empty seven-day state until
        // populateData fills the entries.
        selectSevenDaysTab()
        sevenDaysTab?.setOnClickListener {
            selectSevenDaysTab()
        }
        allTimeTab?.setOnClickListener {
            showProgressChart(false)
            activity?.let {
                val colorDarkGray = ContextCompat.getColor(
                    it,
                    R.color.pentagon_tab_bg_color
                )
                allTimeTab?.setTextColor(colorDarkGray)
            }
            activity?.let {
                val colorGray = ContextCompat.getColor(
                    it,
                    R.color.advanced_sound_game_toggle_selected_color
                )
                sevenDaysTab?.setTextColor(colorGray)
            }
            sevenDaysTab?.background = activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.all_time_bg
                )
            }
            allTimeTab?.background = activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.progress_explore_precent_background
                )
            }
        }


        // Recreated on each view creation so the seven-day counts are fresh. The map falls back to
        // an empty one so later code can use a non-null map.
        dayStatsHandler = DayStatsHandler()
        lessonCountByDay = dayStatsHandler?.getLessonCountForLastSevenDays() ?: LinkedHashMap()

        return view
    }


    private fun styleRadarChart(chart: RadarChart?) {
        chart?.description?.isEnabled = false
        chart?.setDrawWeb(true)
        // This passes a resource id, not a resolved color int, as the web color.
        chart?.webColor = R.color.transparent
        chart?.isRotationEnabled = false
        val globalScoreHolder = preference?.getGlobalScoreHolder()
        // The skill scores are read here, inside the styling step, so every call to populateData
        // refreshes them before bindSkillRadarChart uses them.
        globalScoreHolder?.let { scoreInfo ->
            pronunciationScore = scoreInfo.ons
            fluencyScore = scoreInfo.fls
            intonationScore = scoreInfo.sis
            wordStressScore = scoreInfo.wss
            listeningScore = scoreInfo.lis
            ieltsScore = scoreInfo.getIELTS()
        }
        bindIeltsScore()
        chart?.animateXY(1400, 1400, Easing.EaseInOutQuad)

        val xAxis: XAxis? = chart?.xAxis
        xAxis?.textSize = 9f
        xAxis?.yOffset = 0f
        xAxis?.xOffset = 0f
        // The axis labels always return empty text, so no skill names are drawn around the chart.
        // The skill names come from the layout views instead.
        xAxis?.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String = ""
        }
        xAxis?.textColor = Color.WHITE
        val yAxis: YAxis? = chart?.yAxis
        // Six forced labels from axisMinimum 0 place the web rings evenly. The labels themselves
        // are hidden.
        yAxis?.setLabelCount(6, true)
        yAxis?.textSize = 9f
        yAxis?.axisMinimum = 0f
        yAxis?.setDrawLabels(false)
        chart?.legend?.isEnabled = false
    }

    /**
     * width is in dp and is turned into pixels. The styling is skipped when the fragment has no
     * activity.
     */
    private fun styleProgressBar(circularView: CircularProgressBarRoundedCorners?, width: Float) {
        activity?.let {
            circularView?.useRoundedCorners(true)
            circularView?.useGradientColors(true)
            val colors = intArrayOf(
                ContextCompat.getColor(
                    it,
                    R.color.profile_v3_progress_gradient_1
                ),
                ContextCompat.getColor(
                    it,
                    R.color.pentagon_progress_gradient2_color
                )
            )
            circularView?.setGradientColors(colors)
            circularView?.setBackgroundColor(
                ContextCompat.getColor(
                    it,
                    R.color.pentagon_tab_bg_color
                )
            )
            circularView?.progressWidth =
                ViewUtils.convertDpToPixel(width, FacebookSdk.getApplicationContext())
        }
    }

    /**
     * Returns -1 when there is no user state, no score holder, no eps, an eps of zero or below, or
     * a bootstrap user. Callers pass this straight to the formatter and progress bars.
     */
    private val overallScoreFromSummary: Float
        get() {
            var overallScore = -1F
            var eps: Float? = null
            val isBootstrap: Boolean
            val userState = preference?.getUserState()
            // The score holder is read only when user state exists, which matches the check in
            // isBootstrapUser().
            val globalScoreHolder = if (userState == null) null else preference?.getGlobalScoreHolder()
            if (userState == null || globalScoreHolder == null) {
                isBootstrap = false
            } else {
                eps = globalScoreHolder.eps
                isBootstrap = globalScoreHolder.isBootstrap
            }
            eps?.let { eps ->
                overallScore = eps
            }
            return if (overallScore <= 0F || isBootstrap) {
                -1F
            } else overallScore
        }

    private fun setDayLabels() {
        // lessonCountByDay is set in onCreateView, and that runs before any caller here, so the
        // assertion holds once the view exists.
        if (lessonCountByDay!!.isNotEmpty()) {
            var index = 1
            for ((date, _) in lessonCountByDay!!) {
                // This needs keys of at least three characters. A key of one or two characters
                // throws StringIndexOutOfBoundsException, and only an empty key falls back to "s".
                val dayLabel = if (date.isNotEmpty()) "${date[0]}${date[1]}${date[2]}" else "s"

                when (index) {
                    1 -> dayName1?.text = dayLabel
                    2 -> dayName2?.text = dayLabel
                    3 -> dayName3?.text = dayLabel
                    4 -> dayName4?.text = dayLabel
                    5 -> dayName5?.text = dayLabel
                    6 -> dayName6?.text = dayLabel
                    7 -> dayName7?.text = dayLabel
                }
                index++
            }
        }
    }

    private fun setMonthLabels() {
        // This uses the default locale for the short month names, so the labels follow the device
        // language.
        val monthFormat = SimpleDateFormat("MMM")

        val months = ArrayList<String>()
        val cal = Calendar.getInstance()
        // Start eleven months back so the twelve labels end with the current month. For example,
        // in March the labels run from the previous April to March.
        cal.add(Calendar.MONTH, -11)
        for (i in 0..11) {
            val monthLabel = monthFormat.format(cal.timeInMillis)
            when (i) {
                0 -> monthLabel1?.text = monthLabel
                1 -> monthLabel2?.text = monthLabel
                2 -> monthLabel3?.text = monthLabel
                3 -> monthLabel4?.text = monthLabel
                4 -> monthLabel5?.text = monthLabel
                5 -> monthLabel6?.text = monthLabel
                6 -> monthLabel7?.text = monthLabel
                7 -> monthLabel8?.text = monthLabel
                8 -> monthLabel9?.text = monthLabel
                9 -> monthLabel10?.text = monthLabel
                10 -> monthLabel11?.text = monthLabel
                11 -> monthLabel12?.text = monthLabel
            }

            months.add(monthLabel)
            cal.add(Calendar.MONTH, 1)
        }
    }


    private fun isBootstrapUser(): Boolean {
        return if (preference?.getUserState() != null) {
            preference?.getGlobalScoreHolder()?.isBootstrap ?: false
        } else false
    }

    private fun bindTodayProgress() {
        val todayHelper = TodayHelper(screenBase)
        styleProgressBar(dailyGoalProgress, 10F)
        styleProgressBar(dayProgress1, 2F)
        styleProgressBar(dayProgress2, 2F)
        styleProgressBar(dayProgress3, 2F)
        styleProgressBar(dayProgress4, 2F)
        styleProgressBar(dayProgress5, 2F)
        styleProgressBar(dayProgress6, 2F)
        styleProgressBar(dayProgress7, 2F)

        val dailyHelper = DailyGoalHelper()
        val i = dailyHelper.getDailyLesson()
        // Integer division. With a daily goal of 3 lessons each lesson adds 33, so 3 done gives
        // 99, not 100. With a goal of 0 this throws ArithmeticException.
        val x = 100 / i
        if (lessonCountByDay!!.isNotEmpty()) {
            var index = 1
            // The map order decides which ring each day fills. Only the first seven entries are
            // used; any more are counted but not drawn.
            for ((date, value) in lessonCountByDay!!) {
                // Only the first letter of the key is shown under the ring. An empty key shows
                // "s".
                val dayLabel = if (date.isNotEmpty()) "${date[0]}" else "s"

                when (index) {
                    1 -> {
                        dayLabel1?.text = dayLabel
                        dayProgress1?.progress = value * x
                    }
                    2 -> {
                        dayLabel2?.text = dayLabel
                        dayProgress2?.progress = value * x
                    }
                    3 -> {
                        dayLabel3?.text = dayLabel
                        dayProgress3?.progress = value * x
                    }
                    4 -> {
                        dayLabel4?.text = dayLabel
                        dayProgress4?.progress = value * x
                    }
                    5 -> {
                        dayLabel5?.text = dayLabel
                        dayProgress5?.progress = value * x
                    }
                    6 -> {
                        dayLabel6?.text = dayLabel
                        dayProgress6?.progress = value * x
                    }
                    7 -> {
                        dayLabel7?.text = dayLabel
                        dayProgress7?.progress = value * x
                    }
                }
                index++
            }
        }
        val lessonFinishedCount = dayStatsHandler?.getLessonsFinishedToday() ?: 0
        // The labels are fixed English words, not string resources, so they are not translated.
        // Zero finished lessons uses the singular form.
        lessonsCountLabel?.text = if (lessonFinishedCount <= 1) "Lesson" else "Lessons"
        lessonsProgressText?.text = TextUtils.concat("$lessonFinishedCount/$i")
        dailyGoalProgress?.progress = lessonFinishedCount * x
        todaysGoal?.text = getString(
            if (lessonFinishedCount < i) R.string.todays_goal else R.string.finished_todays_goal
        )
        goalDescription?.text = if (lessonFinishedCount < i) {
            getString(R.string.finish_5_lessons, i.toString()).let {
                // The resource text is plural. When the goal is one lesson, the word is made
                // singular, but only where the translated text contains the English word
                // "Lessons".
                if (i == 1 && it.contains("Lessons")) {
                    it.replace("Lessons", "Lesson")
                } else {
                    it
                }
            }
        } else {
            getString(R.string.practice_more_lessons)
        }

        val nextLesson = todayHelper.nextLessonContent()

        // Hidden first so it stays hidden when there is no next lesson. It is shown again only
        // when nextLessonContent() returns one.
        nextLessonView?.visibility = View.GONE

        if (nextLesson != null) {
            nextLessonTitle?.text = if (lessonFinishedCount < i) nextLesson.title else getString(R.string.next_lesson)
            val languageCode = LocaleHelper.getSelectedDisplayLanguageCode(activity)
            val lessonName = nextLesson.lesson.getNameI18n(languageCode)
            val nextLessonTitle = nextLesson.lesson.getTitleI18n(languageCode)
            nextLessonSubtitle?.text = "$lessonName - $nextLessonTitle"
            nextLessonView?.visibility = View.VISIBLE
            nextLessonView?.setOnClickListener {
                val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                analyticsTracker?.recordEventWithParams(
                    AnalyticsEvent.NEXT_LESSON_BUTTON_PRESS, hashMapOf<String, Any?>().also { eventProperties ->
                        eventProperties["Module Id"] = nextLesson.lesson.moduleId
                        eventProperties["Level Id"] = nextLesson.lesson.lessonId
                        eventProperties["From"] = "Current Progress Screen"
                    }
                )
                trackProgressScreenShownEvent("Lesson")
                val homeScreenHelper = HomeScreenHelper(screenBase)
                homeScreenHelper.openLevelListScreenAndLesson(
                    nextLesson.levelId,
                    nextLesson.lesson,
                    true,
                    PROGRESS_FRAGMENT_REQUEST_CODE,
                    "progress"
                )
            }
        }
    }

    private fun bindIeltsScore() {
        // The IELTS block is shown only from 0.5 up. The enum gets the rounded band, while the
        // text shows the raw float. The arc gets ten times the score, so 6.5 gives 65.
        if (ieltsScore >= 0.5f) {
            // Show IELTS views and data
            val ieltsScoreEnum = IeltsScoreEnum.fromScore(Math.round(ieltsScore))
            ieltsLayout?.visibility = View.VISIBLE
            ieltsScoreText?.text = ieltsScore.toString()
            ieltsScoreShareText?.text = ieltsScore.toString()
            ieltsLevel?.text = ieltsScoreEnum?.ability
            ieltsLevelShare?.text = ieltsScoreEnum?.ability
            semiCircleProgress?.setProgress((ieltsScore * 10))
        } else {
            // Hide IELTS views and data
            ieltsLayout?.visibility = View.GONE
        }
    }

    private fun showBootstrapState() {
        styleProgressBar(pentagonProgress, 15F)
        styleProgressBar(sharePentagonProgress, 13F)
        // In bootstrap mode the ring shows a fixed 23 as a placeholder, not a real score.
        pentagonProgress?.setProgress(23)
        sharePentagonProgress?.setProgress(23)
        questionIcon?.visibility = View.VISIBLE
        shareQuestionIcon?.visibility = View.VISIBLE
        questionBackground?.visibility = View.VISIBLE
        shareQuestionBackground?.visibility = View.VISIBLE
        pentagonPercentage?.visibility = View.GONE
        sharePentagonPercentage?.visibility = View.GONE
        clearSkillIcons()
        pentagonLevel?.text = "--"
        sharePentagonLevel?.text = "--"
        pronunciationPercent?.text = "--"
        pronunciationPercent2?.text = "--"
        fluencyPercent?.text = "--"
        fluencyPercent2?.text = "--"
        intonationPercent?.text = "--"
        intonationPercent2?.text = "--"
        wordStressPercent?.text = "--"
        wordStressPercent2?.text = "--"
        listeningPercent?.text = "--"
        listeningPercent2TextView?.text = "--"
        bootstrapImage?.setImageResource(R.drawable.pentagon_bootstrap_ic)
        bootstrapImage?.visibility = View.VISIBLE
        pentagonChart?.visibility = View.INVISIBLE
        sharePentagonChart?.visibility = View.INVISIBLE
        bootstrapDescription?.visibility = View.VISIBLE
        findMyLevelButton?.visibility = View.VISIBLE
        shareLayout?.visibility = View.GONE
        val findLevelButtonString = activity?.getString(R.string.find_your_level_now)
        val descriptionTestString = activity?.getString(R.string.pentagon_new_bootstrap_desc)
        findMyLevelButton?.text = findLevelButtonString
        bootstrapDescription?.text = descriptionTestString
        findMyLevelButton?.background = activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.celebrity_influencer_share_button_selector
            )
        }
    }

    private fun showUpgradeState() {
        resetSkillScores()
        bootstrapImage?.setImageResource(R.drawable.ic_pentagon_upgrade)
        bootstrapImage?.visibility = View.VISIBLE
        pentagonChart?.visibility = View.INVISIBLE
        sharePentagonChart?.visibility = View.INVISIBLE
        bootstrapDescription?.visibility = View.VISIBLE
        findMyLevelButton?.visibility = View.VISIBLE
        shareLayout?.visibility = View.GONE
        val findLevelButtonString = activity?.getString(R.string.pentagon_unlock_elsa_pro)
        val upgradeDescriptionTestString = activity?.getString(R.string.pentagon_upgrade_desc)
        findMyLevelButton?.text = findLevelButtonString
        bootstrapDescription?.text = upgradeDescriptionTestString
        findMyLevelButton?.background = activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.pentagon_upgrade_button_bg
            )
        }
    }

    /**
     * Bootstrap wins over subscription state. Non-Pro users get the overall score and locked
     * skills. Pro users get the full radar chart and the share button.
     */
    private fun updateViewState() {
        when {
            bootstrapMode -> showBootstrapState()
            !SubscriptionUtils.isElsaPro() -> {
                showUpgradeState()
                // bindOverallScore makes the percentage visible again after showUpgradeState.
                // Order matters: showUpgradeState does not touch the percentage views.
                bindOverallScore()
                questionIcon?.visibility = View.GONE
                shareQuestionIcon?.visibility = View.GONE
                questionBackground?.visibility = View.GONE
                shareQuestionBackground?.visibility = View.GONE
            }
            else -> {
                bindOverallScore()
                bindSkillRadarChart()
                clearSkillIcons()
                questionIcon?.visibility = View.GONE
                shareQuestionIcon?.visibility = View.GONE
                questionBackground?.visibility = View.GONE
                shareQuestionBackground?.visibility = View.GONE
                bootstrapImage?.visibility = View.INVISIBLE
                pentagonChart?.visibility = View.VISIBLE
                sharePentagonChart?.visibility = View.VISIBLE
                bootstrapDescription?.visibility = View.GONE
                findMyLevelButton?.visibility = View.GONE
                shareLayout?.visibility = View.VISIBLE
            }
        }
    }

    private fun bindOverallScore() {
        pentagonPercentage?.visibility = View.VISIBLE
        sharePentagonPercentage?.visibility = View.VISIBLE
        overallScore = overallScoreFromSummary
        val percentage = ScoreFormatter.getRoundedStringPercent(overallScore)
        pentagonPercentage?.text = percentage
        sharePentagonPercentage?.text = percentage
        levelScreenHelper = LevelScreenHelper(screenBase)
        // Set just above, so the assertion holds. The -1 from overallScoreFromSummary becomes -1
        // when passed in.
        proficiencyLevel = levelScreenHelper!!.getProficiencyLevel(overallScore.toInt())
        pentagonLevel?.text = proficiencyLevel
        sharePentagonLevel?.text = proficiencyLevel
        styleProgressBar(pentagonProgress, 15F)
        styleProgressBar(sharePentagonProgress, 13F)
        pentagonProgress?.setProgress(overallScore.toInt())
        sharePentagonProgress?.setProgress(overallScore.toInt())
    }

    private fun bindSkillRadarChart() {
        val pentagonData = ArrayList<RadarEntry>()
        val measures = ArrayList<RadarEntry>()
        // The index decides each skill's place around the pentagon, starting with pronunciation.
        // The last branch covers listening.
        for (i in 0..4) {
            if (i == 0) {
                pentagonData.add(RadarEntry(pronunciationScore))
                pronunciationPercent?.text =
                    if (pronunciationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        pronunciationScore,
                        true
                    )
                pronunciationPercent2?.text =
                    if (pronunciationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        pronunciationScore,
                        true
                    )
            } else if (i == 1) {
                pentagonData.add(RadarEntry(fluencyScore))
                fluencyPercent?.text =
                    if (fluencyScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        fluencyScore,
                        true
                    )
                fluencyPercent2?.text =
                    if (fluencyScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        fluencyScore,
                        true
                    )
            } else if (i == 2) {
                pentagonData.add(RadarEntry(intonationScore))
                intonationPercent?.text =
                    if (intonationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        intonationScore,
                        true
                    )
                intonationPercent2?.text =
                    if (intonationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        intonationScore,
                        true
                    )
            } else if (i == 3) {
                pentagonData.add(RadarEntry(wordStressScore))
                wordStressPercent?.text =
                    if (wordStressScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        wordStressScore,
                        true
                    )
                wordStressPercent2?.text =
                    if (wordStressScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        wordStressScore,
                        true
                    )
            } else {
                pentagonData.add(RadarEntry(listeningScore))
                listeningPercent?.text =
                    if (listeningScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        listeningScore,
                        true
                    )
                listeningPercent2TextView?.text =
                    if (listeningScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(
                        listeningScore,
                        true
                    )
            }
            // The second data set draws a full 100 pentagon behind the user's shape as the
            // background outline.
            measures.add(RadarEntry(100f))
        }
        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        val set1 = RadarDataSet(pentagonData, "Last Week")
        // screenBase is set in onViewCreated, and that runs before populateData can reach this, so
        // the assertions assume the host activity is a ScreenBase.
        set1.color = ContextCompat.getColor(screenBase!!, R.color.pentagon_inside_stroke_color)
        val chartMeasurementFilledColor = MpChartUtils()
        chartMeasurementFilledColor.setChartFillColor(
            screenBase!!, set1, R.drawable.pentagon_inside_gradient, R.color.pentagon_inside_color
        )
        set1.setDrawFilled(true)
        set1.lineWidth = 2f
        set1.isDrawHighlightCircleEnabled = false
        set1.setDrawHighlightIndicators(false)
        val set2 = RadarDataSet(measures, "This Week")
        set2.color = ContextCompat.getColor(screenBase!!, R.color.pentagon_full_color)
        val chartMeasurementFillFullColor = MpChartUtils()
        chartMeasurementFillFullColor.setChartFillColor(
            screenBase!!, set2, R.drawable.pentagon_full_gradient, R.color.pentagon_full_center_color
        )
        set2.setDrawFilled(true)
        set2.lineWidth = 0f
        set2.isDrawHighlightCircleEnabled = false
        set2.setDrawHighlightIndicators(false)
        val sets = ArrayList<IRadarDataSet>()
        sets.add(set1)
        sets.add(set2)
        val data = RadarData(sets)
        data.setValueTextSize(8f)
        data.setDrawValues(false)
        data.setValueTextColor(Color.WHITE)
        pentagonChart?.data = data
        // Both charts share one RadarData object, so the shared image shows the same shape as the
        // screen.
        sharePentagonChart?.data = data
        pentagonChart?.invalidate()
        sharePentagonChart?.invalidate()
    }

    private fun clearSkillIcons() {
        pronunciationPercent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        pronunciationPercent2?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        fluencyPercent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        fluencyPercent2?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        intonationPercent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        intonationPercent2?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        wordStressPercent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        wordStressPercent2?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        listeningPercent?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        listeningPercent2TextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun setupFindLevelButton() {
        learningPlanLayout?.visibility = View.GONE
        findLevelButton?.setOnClickListener { openAssessment() }
    }

    private fun selectSevenDaysTab() {
        showProgressChart(true)
        activity?.let {
            val colorDarkGray = ContextCompat.getColor(
                it,
                R.color.advanced_sound_game_toggle_selected_color
            )
            allTimeTab?.setTextColor(colorDarkGray)
        }
        activity?.let {
            val colorGray = ContextCompat.getColor(
                it,
                R.color.pentagon_tab_bg_color
            )
            sevenDaysTab?.setTextColor(colorGray)
        }
        sevenDaysTab?.background = activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.progress_explore_precent_background
            )
        }
        allTimeTab?.background = activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.all_time_bg
            )
        }
    }

    /**
     * Shows the skill scores as locked: lock icon, centered, no text.
     */
    private fun resetSkillScores() {
        val lockIcon = R.drawable.coach_v3_lesson_list_lock_ic

        // Set lock icons for each skill percentage TextView
        pronunciationPercent?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        pronunciationPercent2?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        fluencyPercent?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        fluencyPercent2?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        intonationPercent?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        intonationPercent2?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        wordStressPercent?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        wordStressPercent2?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        listeningPercent?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)
        listeningPercent2TextView?.setCompoundDrawablesWithIntrinsicBounds(lockIcon, 0, 0, 0)

        // Update gravity for each skill percentage TextView
        val gravityCenter = Gravity.CENTER
        pronunciationPercent?.gravity = gravityCenter
        pronunciationPercent2?.gravity = gravityCenter
        fluencyPercent?.gravity = gravityCenter
        fluencyPercent2?.gravity = gravityCenter
        intonationPercent?.gravity = gravityCenter
        intonationPercent2?.gravity = gravityCenter
        wordStressPercent?.gravity = gravityCenter
        wordStressPercent2?.gravity = gravityCenter
        listeningPercent?.gravity = gravityCenter
        listeningPercent2TextView?.gravity = gravityCenter

        // Set text for each skill percentage TextView
        val emptyString = ""
        pronunciationPercent?.text = emptyString
        pronunciationPercent2?.text = emptyString
        fluencyPercent?.text = emptyString
        fluencyPercent2?.text = emptyString
        intonationPercent?.text = emptyString
        intonationPercent2?.text = emptyString
        wordStressPercent?.text = emptyString
        wordStressPercent2?.text = emptyString
        listeningPercent?.text = emptyString
        listeningPercent2TextView?.text = emptyString
    }

    private fun openAssessment() {
        // Blocks a second tap while the assessment is starting. Input is enabled again right after
        // the start request, not when the result comes back.
        if (ViewUtils.isUserInputDisabled()) return
        ViewUtils.disableUserinput()
        trackProgressScreenShownEvent("Test")
        val intent = Intent(activity, AssessmentIntroScreen::class.java)
        intent.putExtra("recommended.by", "progress")
        // The result goes to the host activity under PROGRESS_FRAGMENT_REQUEST_CODE, not to this
        // fragment.
        activity?.startActivityForResult(intent, PROGRESS_FRAGMENT_REQUEST_CODE)
        ViewUtils.enableUserInput()
    }

    private fun loadProgressData(updateUI: Boolean) {
        sevenDayEntries.clear()
        twelveMonthEntries.clear()
        twelveMonthPoints?.clear()
        sevenDayPoints?.clear()
        activeMonthCount = 0

        val progressHand = ProgressStatsHandler()
        // These casts assume the handler returns ArrayList instances. The points are later changed
        // in place to fill gaps, which needs a mutable list.
        sevenDayPoints = progressHand.getEpsScoreForLastSevenDays() as ArrayList<Float>
        twelveMonthPoints = progressHand.getEpsScoreForLastTwelveMonths() as ArrayList<Float>

        // The isNullOrEmpty() test already covers null, so "== true" only turns the nullable
        // result into a Boolean. An empty local history starts a server fetch, but only on the
        // first pass (updateUI false). A repeated empty result then cannot loop through onSuccess.
        if (sevenDayPoints?.isNullOrEmpty() == true) {
            if (!updateUI) {
                ProgressStatsHandler().fetchProgressStatistics(object : SuccessFailureCallback() {
                    override fun onSuccess() {
                        // On success the data is loaded again with updateUI true, so an empty
                        // result this time will not fetch again. The seven-day tab is then
                        // reselected to draw the new entries.
                        loadProgressData(true)
                        selectSevenDaysTab()
                    }

                    override fun onFailure() {

                    }
                })
            }
        } else {
            sevenDayFirstScore = 0f
            sevenDayStarted = false

            val size = sevenDayPoints?.size
            var xField = 0f
            size?.let {
                for (i in 0 until size) {
                    // Each slot moves x forward by 0.1 whether or not it is drawn. Seven days give
                    // x values 0.1 to 0.7.
                    xField += 0.1f

                    if (sevenDayPoints!![i] > 0f) {
                        // This is set on the second or later positive day, so it means "more than
                        // one scored day", not "has missing days". The value is not reset inside
                        // this method, so once true it stays true for later loads.
                        if (sevenDayStarted) {
                            sevenDayHasGaps = true
                        }

                        sevenDayStarted = true
                    }

                    // Days without a score keep the previous day's score
                    if (sevenDayStarted) {
                        if (sevenDayPoints!![i] == 0f) {
                            // This never reads index -1. The branch runs only after
                            // sevenDayStarted is set, and that needs an earlier or current point
                            // above zero, so a zero at i == 0 is never reached while started.
                            sevenDayPoints!![i] = sevenDayPoints!![i - 1]
                        }
                    }

                    // Leading zero days are left out of the chart. The entries begin at the first
                    // scored day, but their x values still count every slot (0.1 per slot), so the
                    // line starts part way along the axis.
                    if (sevenDayStarted || sevenDayFirstScore > 0f)
                        sevenDayEntries.add(
                            Entry(xField, sevenDayPoints!![i])
                        )

                    if (sevenDayFirstScore == 0f && sevenDayStarted) {
                        sevenDayFirstScore = sevenDayPoints!![i]
                        sevenDayFirstIndex = i
                        // Seven slots give a step of 1/7 (0.142857...). For a first score on day
                        // index 2, the end ratio is 5/7 ≈ 0.714 and the start ratio is 2/7 ≈
                        // 0.286; these later become the layout weights of the two value columns.
                        sevenDayEndRatio = 0.14285714285 * (7 - sevenDayFirstIndex)
                        sevenDayStartRatio = 0.14285714285 * sevenDayFirstIndex
                    }
                }

            }
        }

        if (!twelveMonthPoints.isNullOrEmpty()) {
            twelveMonthFirstScore = 0f
            twelveMonthStarted = false

            val size = twelveMonthPoints?.size
            var xField = 0f
            size?.let {
                for (i in 0 until size) {
                    xField += 0.1f

                    if (twelveMonthPoints!![i] > 0f) {
                        // Counts the months with their own score, before gaps are filled.
                        // showProgressChart uses this count to choose the label layout for 1, 2 or
                        // more months.
                        ++activeMonthCount
                        twelveMonthStarted = true
                    }

                    if (twelveMonthStarted) {
                        if (twelveMonthPoints!![i] == 0f) {
                            // As with the seven-day list, this runs only after a positive month
                            // has been seen, so i - 1 is always a valid index. The point list is
                            // changed in place, so later calls to last() see the filled value.
                            twelveMonthPoints!![i] = twelveMonthPoints!![i - 1]
                        }
                    }

                    if (twelveMonthStarted || twelveMonthFirstScore > 0f)
                        twelveMonthEntries.add(
                            Entry(xField, twelveMonthPoints!![i])
                        )

                    if (twelveMonthFirstScore == 0f && twelveMonthStarted) {
                        twelveMonthFirstScore = twelveMonthPoints!![i]
                        twelveMonthFirstIndex = i
                        // Twelve slots give a step of 1/12 (0.08333...). For a first active month
                        // at index 3, the end ratio is 9/12 = 0.75 and the start ratio is 3/12 =
                        // 0.25.
                        twelveMonthEndRatio = 0.08333333333 * (12 - twelveMonthFirstIndex)
                        twelveMonthStartRatio = 0.08333333333 * twelveMonthFirstIndex
                    }
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showProgressChart(showSevenDays: Boolean) {
        progressLineChart?.setTouchEnabled(false)
        progressLineChart?.setPinchZoom(false)
        progressLineChart?.setClickable(false)
        progressLineChart?.setDoubleTapToZoomEnabled(false)
        progressLineChart?.setDoubleTapToZoomEnabled(false)
        progressLineChart?.setDrawBorders(false)
        progressLineChart?.setDrawGridBackground(false)
        progressLineChart?.description?.isEnabled = false
        progressLineChart?.legend?.isEnabled = false
        progressLineChart?.axisLeft?.setDrawGridLines(false)
        progressLineChart?.axisLeft?.setDrawLabels(false)
        progressLineChart?.axisLeft?.setDrawAxisLine(false)
        progressLineChart?.xAxis?.setDrawGridLines(false)
        progressLineChart?.xAxis?.setDrawLabels(false)
        progressLineChart?.xAxis?.setDrawAxisLine(false)
        progressLineChart?.axisRight?.setDrawGridLines(false)
        progressLineChart?.axisRight?.setDrawLabels(false)
        progressLineChart?.axisRight?.setDrawAxisLine(false)
        progressLineChart?.animateX(1000, Easing.Linear)

        val llS = view?.findViewById<LinearLayout>(R.id.ll_s)
        val llSChart = view?.findViewById<LinearLayout>(R.id.ll_s_chart)

        val data = arrayListOf<Entry?>()
        data.clear()

        if (showSevenDays) {
            twelveMonthLayout?.visibility = View.GONE
            sevenDaysLayout?.visibility = View.VISIBLE

            data.addAll(sevenDayEntries)

            // No point list, or no positive point in it, means there is nothing to plot. The chart
            // is hidden and the "no score in the last 7 days" text is shown instead.
            if (sevenDayPoints?.size == 0 || !sevenDayStarted) {
                chartLayout?.visibility = View.GONE
                valueLayout?.visibility = View.GONE
                noScoreText?.visibility = View.VISIBLE
                noScoreText?.text = activity?.getString(R.string.no_score_last_7_days)
            } else {
                setDayLabels()
                chartLayout?.visibility = View.VISIBLE
                noScoreText?.visibility = View.GONE
                valueLayout?.visibility = View.VISIBLE

                endValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(sevenDayPoints!!.last())
                )

                lastEndValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(sevenDayPoints!!.last())
                )

                startValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(sevenDayFirstScore)
                )

                // The weights are crossed on purpose: the start column takes the end ratio and the
                // chart column takes the start ratio. Their sum is always 1 (7/7), which splits
                // the row between the two.
                val lpStart = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, sevenDayEndRatio.toFloat()
                )

                val lpEnd = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, sevenDayStartRatio.toFloat()
                )

                llS?.layoutParams = lpStart
                llSChart?.layoutParams = lpEnd

                if (!sevenDayHasGaps) {
                    startValueText?.visibility = View.GONE
                    endValueText?.visibility = View.GONE
                    lastEndValueText?.visibility = View.VISIBLE
                } else {
                    startValueText?.visibility = View.VISIBLE
                    endValueText?.visibility = View.VISIBLE
                    lastEndValueText?.visibility = View.GONE
                }

                secondStartValue?.visibility = View.GONE
            }
        } else {
            twelveMonthLayout?.visibility = View.VISIBLE
            sevenDaysLayout?.visibility = View.GONE

            data.addAll(twelveMonthEntries)


            // Unlike the seven-day branch, this only tests for an empty list. A list that is all
            // zeros still goes on to the labels, and data.isEmpty() below then hides the line
            // chart.
            if (twelveMonthPoints?.size == 0) {
                chartLayout?.visibility = View.GONE
                valueLayout?.visibility = View.GONE
                noScoreText?.visibility = View.VISIBLE
                noScoreText?.text = ""
            } else {
                setMonthLabels()

                endValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(twelveMonthPoints!!.last())
                )

                lastEndValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(twelveMonthPoints!!.last())
                )

                startValueText?.setText(
                    ScoreFormatter.getRoundedStringPercent(twelveMonthFirstScore)
                )

                secondStartValue?.setText(
                    ScoreFormatter.getRoundedStringPercent(twelveMonthFirstScore)
                )

                chartLayout?.visibility = View.VISIBLE
                noScoreText?.visibility = View.GONE
                valueLayout?.visibility = View.VISIBLE

                // With one active month, the computed ratios would put the only point at the edge.
                // Fixed weights of 0.12 and 0.88 place the single value label near the end
                // instead.
                val end = if (activeMonthCount == 1) 0.12 else twelveMonthEndRatio
                val start = if (activeMonthCount == 1) 0.88 else twelveMonthStartRatio

                val lpStart = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, end.toFloat()
                )

                val lpEnd = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, start.toFloat()
                )

                llS?.layoutParams = lpStart
                llSChart?.layoutParams = lpEnd

                // One month shows only the last value. Two months also show the second start
                // label. Three or more show separate start and end values.
                when (activeMonthCount) {
                    1 -> {
                        startValueText?.visibility = View.GONE
                        endValueText?.visibility = View.GONE
                        lastEndValueText?.visibility = View.VISIBLE
                    }
                    2 -> {
                        startValueText?.visibility = View.GONE
                        endValueText?.visibility = View.GONE
                        lastEndValueText?.visibility = View.VISIBLE
                        secondStartValue?.visibility = View.VISIBLE
                    }
                    else -> {
                        startValueText?.visibility = View.VISIBLE
                        endValueText?.visibility = View.VISIBLE
                        lastEndValueText?.visibility = View.GONE
                        secondStartValue?.visibility = View.GONE
                    }
                }
            }
        }

        // The chart is hidden and left without a data set when the tab has no entries. This also
        // happens when the list has points but none are positive.
        if (data.isEmpty()) {
            progressLineChart?.visibility = View.GONE
            return
        } else {
            progressLineChart?.visibility = View.VISIBLE
        }

        progressLineDataSet = LineDataSet(data, "")
        progressLineDataSet?.setDrawIcons(false)


        progressLineDataSet?.disableDashedHighlightLine()

        activity?.let {
            progressLineDataSet?.color =
                ContextCompat.getColor(it, R.color.progress_line_chart_color)
            progressLineDataSet?.setCircleColor(
                ContextCompat.getColor(
                    it,
                    R.color.progress_line_chart_color
                )
            )
            progressLineDataSet?.setCircleHoleColor(
                ContextCompat.getColor(
                    it,
                    R.color.dark_view_shade_bg
                )
            )
        }

        progressLineDataSet?.setDrawCircles(true)
        progressLineDataSet?.setDrawFilled(true)
        progressLineDataSet?.lineWidth = 2f
        progressLineDataSet?.setCircleRadius(5f)
        progressLineDataSet?.setDrawCircleHole(true)
        progressLineDataSet?.circleHoleRadius = 3F
        progressLineDataSet?.setDrawValues(false)
        // This overrides setDrawFilled(true) above, so the line is drawn without a fill.
        progressLineDataSet?.setDrawFilled(false)

        val dataSets = ArrayList<ILineDataSet>()
        // The data set was just assigned on this path, so the non-null assertion always holds
        // here.
        dataSets.add(progressLineDataSet!!)

        // create a data object with the data sets
        val data1 = LineData(dataSets)

        progressLineChart?.data = data1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenBase = activity as? ScreenBase
        viewCreated = true
        populateData(false)
    }

    /**
     * Binds the pentagon, today's goal and progress chart views. Does nothing before the view is created.
     *
     * @param isFromTab True when opened from the tab; the pentagon introduction popup may then be shown.
     */
    fun populateData(isFromTab: Boolean) {
        // Callers may call this from outside before onViewCreated. The flag stops it from binding
        // views that do not exist yet.
        if (!viewCreated) return
        bootstrapMode = isBootstrapUser()
        styleRadarChart(pentagonChart)
        styleRadarChart(sharePentagonChart)
        // Bootstrap users get no history chart and no daily goal. Only the find-level action is
        // set up.
        if (bootstrapMode) {
            progressChartLayout?.visibility = View.GONE
            setupFindLevelButton()
        } else {
            progressChartLayout?.visibility = View.VISIBLE
            loadProgressData(false)
            selectSevenDaysTab()
            if (isFromTab) {
                // The stored flag means "already shown". The popup appears only while it is false
                // and is then marked as shown, so it opens at most once. A null preference throws
                // here.
                val showIntroductionPopup = preference?.showPentagonIntroductionPopup()!!
                if (!showIntroductionPopup) {
                    AlertUtils.showInitialPopup(
                        context, R.drawable.pentagon_bootstrap_popup_ic,
                        getString(R.string.pentagon_bootstrap_introduction), R.string.pentagon_bootstrap_popup_desc
                    )
                    preference?.setPentagonIntroductionPopupShow(true)
                }
            }
            bindTodayProgress()
        }
        // This runs last, so the state views override the text and icons set by the radar and
        // progress steps.
        updateViewState()
    }

    fun trackProgressScreenShownEvent(buttonPressed: String) {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analyticsTracker?.let { tracker ->
            tracker.recordEventWithParams(
                AnalyticsEvent.PROGRESS_SCREEN_SHOWN, hashMapOf<String, Any>().apply {
                    val profileScreenV3Handler = ProfileScreenV3Handler()
                    val assessmentTestFinished = AssessmentHelper.isAssessmentTestFinished()
                    val progressModelV3 = profileScreenV3Handler.getProgressTodayV3()
                    val progressTodayId = progressModelV3?.version
                    // The version id is added only when it exists. The holder is queried again for
                    // the value, and the assertion relies on the same non-empty result.
                    if (progressTodayId.isNullOrEmpty().not()) {
                        put("ID", profileScreenV3Handler.getProgressTodayV3()?.version!!)
                    }
                    put("Bootstrap Mode", bootstrapMode)
                    put("Test Completed", assessmentTestFinished)
                    put("Lessons Completed", dayStatsHandler?.getLessonsFinishedToday() ?: 0)
                    put(
                        AnalyticsEvent.BUTTON,
                        if (assessmentTestFinished) "Lesson" else "Test"
                    )
                    put("Button Pressed", buttonPressed)
                    // overallScore is only filled in bindOverallScore, so before that it is 0. In
                    // bootstrap or no-score cases it is -1.
                    put("ELSA Score", ScoreFormatter.getRoundedPercentage(overallScore))
                    put("Pronunciation Score", ScoreFormatter.getRoundedPercentage(pronunciationScore))
                    put("Fluency Score", ScoreFormatter.getRoundedPercentage(fluencyScore))
                    put("Intonation score", ScoreFormatter.getRoundedPercentage(intonationScore))
                    put("Word Stress Score", ScoreFormatter.getRoundedPercentage(wordStressScore))
                    put("Listening Score", ScoreFormatter.getRoundedPercentage(listeningScore))
                }
            )
        }
    }
}
