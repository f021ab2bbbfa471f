package us.brinonex.elsa.screens.home.fragment.progress

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.facebook.FacebookSdk
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.assessment.SkillPercentage
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.libraryclass.ArcProgress
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentDetailedReportScreen
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen
import us.brinonex.elsa.screens.helper.AssessmentTestHelper
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

class NewAssessmentTestScoreUI : Fragment(), View.OnClickListener {

    private var progressBar: CircularProgressBarRoundedCorners? = null
    private var arcProgress: ArcProgress? = null
    private var percentText: TextView? = null
    private var levelText: TextView? = null
    private var timeText: TextView? = null
    private var detailTestScoreLayout: LinearLayout? = null
    private var topNavLayout: RelativeLayout? = null
    private var takeTestButton: TextView? = null
    private var detailedReportButton: TextView? = null
    private var levelScreenHelper: LevelScreenHelper? = null
    private var ieltsScoreText: TextView? = null
    private var ieltsLevelText: TextView? = null
    private var ieltsContainer: ConstraintLayout? = null
    private var radarChart: RadarChart? = null
    private var pronunciationPercent: TextView? = null
    private var intonationPercent: TextView? = null
    private var fluencyPercent: TextView? = null
    private var pronunciationScore: Float = 0f
    private var fluencyScore: Float = 0f
    private var intonationScore: Float = 0f

    private var isViewCreated = false
    private var assessmentTestHelper: AssessmentTestHelper? = null
    val DATE_TIME_FORMAT = "yyyyMMddhhmmss"


    /**
     * The input is a compact timestamp matching DATE_TIME_FORMAT. Null, empty or unparseable input
     * returns null, which the caller shows as "N/A".
     */
    private fun formatDate(input: String?): String? {
        if (input == null || StringUtils.isNullOrEmpty(input)) return null

        val originalSdf = SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
        val date = try {
            originalSdf.parse(input)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        } ?: return null

        val monthOut = SimpleDateFormat("MMMM", Locale.US).format(date)
        val day = SimpleDateFormat("d", Locale.US).format(date)

        // The day is formatted without padding, so the checks compare against "1", "21" and so on.
        // For example, day 22 becomes "22nd" and day 11 gets "th".
        val suffix = when {
            day.equals("1", ignoreCase = true) || day == "21" || day == "31" -> "st"
            day.equals("2", ignoreCase = true) || day == "22" -> "nd"
            day.equals("3", ignoreCase = true) || day == "23" -> "rd"
            else -> "th"
        }

        val yearOut = SimpleDateFormat("y", Locale.US).format(date)
        // The output keeps a space before the comma, as in "March 22nd , " followed by the year.
        return "$monthOut $day$suffix , $yearOut"
    }

    private fun styleProgressBar(progressBar: CircularProgressBarRoundedCorners?, width: Float) {
        // When the fragment is detached, styling is skipped and the bar keeps its XML defaults.
        val activity = activity ?: return

        progressBar?.useRoundedCorners(true)
        progressBar?.useGradientColors(true)

        val gradientColors = intArrayOf(
            ContextCompat.getColor(activity, R.color.profile_v3_progress_gradient_1),
            ContextCompat.getColor(activity, R.color.pentagon_progress_gradient2_color)
        )
        progressBar?.setGradientColors(gradientColors)

        progressBar?.setBackgroundColor(ContextCompat.getColor(activity, R.color.profile_v3_day_progress_bg_color))

        // The width is given in dp and converted with the application context, so it does not
        // depend on the fragment being attached.
        val progressWidth = ViewUtils.convertDpToPixel(width, FacebookSdk.getApplicationContext())
        progressBar?.setProgressWidth(progressWidth)
    }

    /**
     * The chart has three axes: pronunciation, fluency and intonation. Scores are reset first so a
     * missing test leaves all three at zero.
     */
    private fun updateRadarChart() {
        // Reset score values
        pronunciationScore = 0f
        fluencyScore = 0f
        intonationScore = 0f

        // Extract scores safely from assessmentTest and fallback values
        assessmentTestHelper?.assessmentTest?.apply {
            // Pronunciation falls back to the overall EPS score when the test has no pronunciation
            // value; fluency and intonation fall back to zero.
            pronunciationScore = ons ?: assessmentTestHelper?.assessmentEPSSCore ?: 0f
            fluencyScore = fls ?: 0f
            intonationScore = sis ?: 0f
        }

        val entries = mutableListOf<RadarEntry>()
        val thisWeekEntries = mutableListOf<RadarEntry>()

        for (i in 0 until 3) {
            when (i) {
                0 -> {
                    entries.add(RadarEntry(pronunciationScore))
                    // A zero or negative score is shown as "N/A" instead of "0%".
                    pronunciationPercent?.text = if (pronunciationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(pronunciationScore, true)
                }
                1 -> {
                    entries.add(RadarEntry(fluencyScore))
                    fluencyPercent?.text = if (fluencyScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(fluencyScore, true)
                }
                2 -> {
                    entries.add(RadarEntry(intonationScore))
                    intonationPercent?.text = if (intonationScore <= 0) "N/A" else ScoreFormatter.getRoundedStringPercent(intonationScore, true)
                }
            }
            // The second data set sits at 100 on every axis. It draws the full triangle behind the
            // score shape as its background.
            thisWeekEntries.add(RadarEntry(100f))
        }

        // Create and configure RadarDataSet for last week
        val lastWeekDataSet = RadarDataSet(entries, "Last Week").apply {
            color = ContextCompat.getColor(activity!!, R.color.pentagon_inside_stroke_color)
            fillDrawable = ContextCompat.getDrawable(activity!!, R.drawable.pentagon_inside_gradient)
            setDrawFilled(true)
            lineWidth = 2f
            isDrawHighlightCircleEnabled = false
            setDrawHighlightIndicators(false)
        }

        // Create and configure RadarDataSet for this week
        val thisWeekDataSet = RadarDataSet(thisWeekEntries, "This Week").apply {
            color = ContextCompat.getColor(activity!!, R.color.pentagon_full_color)
            fillDrawable = ContextCompat.getDrawable(activity!!, R.drawable.pentagon_full_gradient)
            setDrawFilled(true)
            // A zero line width leaves the background triangle with no outline, so only its fill
            // shows.
            lineWidth = 0f
            isDrawHighlightCircleEnabled = false
            setDrawHighlightIndicators(false)
        }

        // Create RadarData with the two RadarDataSets
        val dataSets = listOf(lastWeekDataSet, thisWeekDataSet)
        val radarData = RadarData(dataSets).apply {
            setValueTextSize(8f)
            setDrawValues(false)
            setValueTextColor(Color.WHITE)
        }

        // Set the RadarData and invalidate the radarChart
        radarChart?.data = radarData
        radarChart?.invalidate()
    }

    /**
     * Skills without a description open no dialog, so the help icon does nothing for them.
     */
    private fun showSkillHelpDialog(skill: SkillPercentage?) {
        if (skill == null || StringUtils.isNullOrEmpty(skill.description)) return

        val context: Context = context!!
        // Create the dialog
        val builder = AlertDialog.Builder(context)

        // Inflate the custom layout
        val dialogView = View.inflate(activity, R.layout.dialog_help, null)

        // Get reference to the views
        val skillName = dialogView.findViewById<TextView>(R.id.help_skill_name)
        val skillDescription = dialogView.findViewById<TextView>(R.id.help_skill_description)
        val closeIcon = dialogView.findViewById<ImageView>(R.id.help_close_icon)

        // Set the skill name and description in the layout
        skillName.text = Html.fromHtml(skill.name)
        skillDescription.text = Html.fromHtml(skill.description)

        // Set the custom view to the dialog
        builder.setView(dialogView)

        // Build the dialog
        val dialog = builder.create()

        // Set up click listener for the close icon
        closeIcon.setOnClickListener(DismissDialogListener(dialog))

        dialog?.show() // Show the dialog
    }

    /**
     * This is the no-result state: it offers the first test, and the circular bar is drawn full
     * behind "N/A" text.
     */
    private fun showDefaultScores() {
        takeTestButton?.visibility = View.VISIBLE
        takeTestButton?.text = resources.getString(R.string.take_the_test)
        progressBar?.progress = 100f

        percentText?.text = "N/A"
        levelText?.text = "N/A"
        timeText?.text = "N/A"
    }

    /**
     * Each row gets one black separator per level boundary. The bar's weightSum is 100, and each
     * level takes a weight equal to its score span. For example, levels 0–40, 40–70 and 70–100
     * give separators at 40% and 70%.
     */
    private fun addLevelSeparators(skillRatingView: View) {
        val barLayout = skillRatingView.findViewById<LinearLayout>(R.id.ll_black_separate)

        // Without level data, the bar is left with no separators.
        val scoreRangeViews = levelScreenHelper?.levelScreenModelList ?: return

        val totalScore = 100f
        barLayout.weightSum = totalScore

        for (i in 0 until scoreRangeViews.size) {
            // The last level is skipped because its right edge is the end of the bar, so it needs
            // no separator.
            if (scoreRangeViews.size - 1 != i) {
                val child = LinearLayout(activity)
                val view = View(activity)

                val layoutParamsScore = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                layoutParamsScore.weight = (scoreRangeViews[i].end_score - scoreRangeViews[i].startScore).toFloat()

                // END gravity puts the 4‑pixel divider at the right edge of each level's span,
                // which is the boundary with the next level.
                child.gravity = Gravity.END
                child.layoutParams = layoutParamsScore

                view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
                val layoutParamsBar = ViewGroup.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT)

                child.addView(view, layoutParamsBar)
                barLayout.addView(child)
            }
        }
    }

    /**
     * Both buttons do nothing if the fragment is detached. The analytics event is recorded only
     * when a screen actually opens.
     */
    override fun onClick(p0: View?) {
        val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        val activity = getActivity()

        when (p0?.id) {
            R.id.btTakeTest  -> {
                activity?.let {
                    analyticsTracker?.recordEvent(AnalyticsEvent.ASSESSMENT_FRAGMENT_TAKE_THE_TEST_BUTTON_PRESS)
                    activity.startActivity(Intent(it, AssessmentIntroScreen::class.java))
                }
            }

            R.id.tv_detailed_report -> {
                activity?.let {
                    analyticsTracker?.recordEvent(AnalyticsEvent.ASSESSMENT_FRAGMENT_DETAILED_TEST_SCORE_BUTTON_PRESS)
                    val intent = Intent(activity, AssessmentDetailedReportScreen::class.java).apply {
                        // This extra tells the report screen that it was opened from this progress
                        // screen.
                        putExtra("is.from.progress.screen", true)
                    }
                    activity.startActivity(intent)
                }
            }

        }
    }

    private class DismissDialogListener(private val dialog: AlertDialog?) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: Preference = GlobalContext.get(GlobalContext.PREFS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.new_assessment_fragment_screen, container, false)

        // Get ID's of main view
        radarChart = view.findViewById(R.id.rc_triangle)
        pronunciationPercent = view.findViewById(R.id.pronunication_percentage)
        intonationPercent = view.findViewById(R.id.intonation_percentage)
        fluencyPercent = view.findViewById(R.id.fluency_percentage)
        // The level helper and the test helper are built from the hosting activity. Later score
        // reads depend on that host.
        levelScreenHelper = LevelScreenHelper(activity as ScreenBase?)
        progressBar = view.findViewById(R.id.circularProgressbar)
        styleProgressBar(progressBar, 15f)

        arcProgress = view.findViewById(R.id.semi_circle_progress)
        ieltsScoreText = view.findViewById(R.id.tv_ielts_score)
        ieltsLevelText = view.findViewById(R.id.tv_ielts_level)
        ieltsContainer = view.findViewById(R.id.const_ielts)
        percentText = view.findViewById(R.id.tvPercent)
        levelText = view.findViewById(R.id.assessment_level)
        timeText = view.findViewById(R.id.tvTimeTest)

        detailTestScoreLayout = view.findViewById(R.id.detail_test_score)
        topNavLayout = view.findViewById(R.id.top_nav_layout)

        takeTestButton = view.findViewById(R.id.btTakeTest)
        takeTestButton?.setOnClickListener(this)
        takeTestButton?.visibility = View.VISIBLE

        assessmentTestHelper = AssessmentTestHelper(activity)
        topNavLayout?.visibility = View.GONE

        detailedReportButton = view.findViewById(R.id.tv_detailed_report)
        detailedReportButton?.setOnClickListener(this)

        populateData()

        return view
    }

    override fun onResume() {
        super.onResume()
        fetchData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
    }

    /**
     * This runs on every onResume, so it must rebuild the view state from scratch each time.
     */
    fun fetchData() {
        // onResume can fire before onViewCreated has set the flag, and the view references would
        // not be ready yet.
        if (!isViewCreated) return // Ensure this runs only after onViewCreated

        // Without clearing, each resume would append a second copy of every skill row.
        detailTestScoreLayout?.removeAllViews() // Ensure previous data is cleared

        // Modern Kotlin approach to handle nullable assessment fields
        val assessmentTest = assessmentTestHelper?.assessmentTest

        // Ensure that timeText is only updated when assessmentTest is not null
        assessmentTest?.let { test ->
            timeText?.text = test.creationDate.let { date ->
                if (StringUtils.isNullOrEmpty(formatDate(date))) "N/A" else formatDate(test.creationDate)
            }
        }

        // Update score views with a default or fallback value inline
        val epsScore = assessmentTestHelper?.assessmentEPSSCore ?: 0F
        updateScoreViews(epsScore, assessmentTest?.ielts)

        // This redraws the radar with the latest helper scores. It also runs in onCreateView, so
        // the chart is drawn twice on first show.
        populateData()

        // Extract skills
        val skills = assessmentTestHelper?.skills

        // An empty skill list is treated like a missing one: the rows are hidden and the default
        // "N/A" scores are shown.
        skills?.takeIf { it.isNotEmpty() }?.let { skillsList ->
            // Loop through each skill and add it to the layout
            for (skill in skillsList) {
                addSkillRow(skill)
            }

            detailTestScoreLayout?.visibility = View.VISIBLE

            // Show detailed report button based on user preferences
            val prefs: Preference = GlobalContext.get(GlobalContext.PREFS)
            // The detailed report opens only when stored game result entries exist. Otherwise the
            // button is hidden even though skills are shown.
            if (prefs.assessmentGameResultEntries != null) {
                detailedReportButton?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(this@NewAssessmentTestScoreUI)
                }
            } else {
                detailedReportButton?.visibility = View.GONE
            }

            // Change the button text if skills are available
            takeTestButton?.text = resources.getString(R.string.tv_retake_test)
        } ?: run {
            // If no skills are found, hide layout and reset scores
            detailTestScoreLayout?.visibility = View.GONE
            showDefaultScores()
        }
    }

    fun populateData() {

        radarChart?.description?.isEnabled = false
        radarChart?.setDrawWeb(true)
        radarChart?.setWebColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        radarChart?.setRotationEnabled(false)

        updateRadarChart()

        radarChart?.animateXY(1400, 1400, Easing.EaseInOutQuad)

        val xAxis: XAxis? = radarChart?.xAxis
        xAxis?.textSize = 9f
        xAxis?.yOffset=0f
        xAxis?.xOffset=0f
        // Five empty labels mean no axis text is drawn. The modulo keeps any axis index inside the
        // array.
        xAxis?.valueFormatter = object : ValueFormatter() {
            private val labels = arrayOf("", "", "", "", "")

            override fun getFormattedValue(value: Float): String {
                return labels[value.toInt() % labels.size]
            }
        }
        xAxis?.textColor = Color.WHITE

        val yAxis: YAxis? = radarChart?.yAxis
        yAxis?.setLabelCount(6, true)
        yAxis?.textSize = 9f
        // The minimum is pinned at 0 so a zero score sits at the centre instead of being rescaled.
        yAxis?.axisMinimum = 0f
        yAxis?.setDrawLabels(false)

        val legend = radarChart?.legend
        legend?.isEnabled = false
    }

    /**
     * EPS drives the circular bar and level, and IELTS drives the arc. The IELTS block is shown
     * only when a score of at least 0.5 exists; a null or lower score hides it.
     */
    private fun updateScoreViews(epsScore: Float, ieltsScore: Float?) {
        progressBar?.progress = Math.round(epsScore).toFloat()
        percentText?.text = ScoreFormatter.getRoundedStringPercent(epsScore)
        levelText?.text = levelScreenHelper?.getProficiencyLevel(Math.round(epsScore))

        // IELTS score handling
        if (ieltsScore != null) {

            if (ieltsScore >= 0.5) {
                // The band comes from the rounded score, so 6.5 looks up band 7 while the text
                // still shows "6.5".
                val band: IeltsScoreEnum? = IeltsScoreEnum.fromScore(Math.round(ieltsScore))
                ieltsContainer?.visibility = View.VISIBLE
                ieltsScoreText?.text = ieltsScore.toString()
                ieltsLevelText?.text = band?.ability ?: null
                // The arc takes a tenfold value, so an IELTS score of 6.5 sets progress to 65.
                arcProgress?.progress = ((ieltsScore * 10))
            }else{
                ieltsContainer?.visibility = View.GONE
            }
        }else{
            ieltsContainer?.visibility = View.GONE
        }
    }

    /**
     * The row is inflated against the container's parent only to resolve layout params. It is not
     * attached until addView at the end.
     */
    private fun addSkillRow(skill: SkillPercentage?) {
        if (skill == null) return
        val inflater = LayoutInflater.from(context)
        val parentView = detailTestScoreLayout?.parent as ViewGroup
        val skillRatingView: View = inflater.inflate(R.layout.new_assessment_result_detail_test, parentView, false)

        // Zero is written as "0%" directly and does not go through the formatter.
        val percentFormatted = if (skill.percentage == 0F) "0%" else ScoreFormatter.getRoundedStringPercent(skill.percentage)
        val nameTextView = skillRatingView.findViewById<TextView>(R.id.assesment_ending_sound)
        val valueTextView = skillRatingView.findViewById<TextView>(R.id.new_assessment_percentage)
        nameTextView.text = skill.name
        valueTextView.text = percentFormatted

        // Set the click listener for the help icon to show the dialog
        val helpIcon = skillRatingView.findViewById<ImageView>(R.id.assessment_icon_help)
        helpIcon.setOnClickListener {
            showSkillHelpDialog(skill)
        }

    val progressBar = skillRatingView.findViewById<ProgressBar>(R.id.horizontalProgressbar)
    progressBar.secondaryProgress = 100
    progressBar.max = 100
    // The percentage is truncated, so 67.9 fills the bar to 67. The secondary progress at 100
    // draws the full track behind it.
    progressBar.progress = skill.percentage.toInt()

    // Add level separators
    this.addLevelSeparators(skillRatingView)
    this.loadSkillIcon(skillRatingView, skill)

    detailTestScoreLayout?.addView(skillRatingView)
}

    private fun loadSkillIcon(view: View, skill: SkillPercentage) {
        val imageView = view.findViewById<ImageView>(R.id.planet_icon)

        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val theme = contentHolder?.getThemeFromId(skill.skillId)

        var skillIcon = ""
        // An icon is used only for themes marked for the home screen. Any other skill keeps an
        // empty link.
        if(theme != null && theme.isHomeScreen == true){
            skillIcon = theme.iconLink
        }

        // An empty link parses to an empty Uri, and the load then ends on the planet placeholder
        // through fallback or error.
        Glide.with(this)
            .load(Uri.parse(if (StringUtils.isNullOrEmpty(skillIcon)) "" else skillIcon))
            .placeholder(R.drawable.planet_placeholder)
            .fallback(R.drawable.planet_placeholder)
            .error(R.drawable.planet_placeholder)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
