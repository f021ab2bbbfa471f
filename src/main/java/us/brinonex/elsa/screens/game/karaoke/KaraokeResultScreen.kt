package us.brinonex.elsa.screens.game.karaoke

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.core.common.analytics.Analytics
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.screens.helper.LevelScreenHelper

import kotlinx.android.synthetic.main.activity_karaoke_result_screen.*

import us.brinonex.elsa.R
import us.brinonex.elsa.firebase.model.SegmentInfo
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.share.ScreenShareHelper
import us.brinonex.elsa.utils.DimenUtils
import us.brinonex.elsa.utils.StringUtils

class KaraokeResultScreen : ScreenBase() {

    private var shareScreen: ScreenShareHelper? = null
    private var mediaUrl: String? = ""
    private var karaokeId: String? = ""
    private var proficiencyLevel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_karaoke_result_screen)
        val progress = intent.getIntExtra("karaoke.progress", 0)
        val karaokeJsonKey = intent.getStringExtra("karaoke.json.key")
        val karaokeMediaPath = intent.getStringExtra("karaoke.media.path")
        mediaUrl = intent.getStringExtra("karaoke.media.url")
        karaokeId = intent.getStringExtra("karaoke.id")
        val emailSubject = getString(R.string.covid_sharing_email_subject)
        val sharingText = getString(R.string.covid_sharing_text_android)
        // The shown event is logged with the score from the intent, which falls back to 0 when the
        // extra is missing.
        trackEvent(AnalyticsEvent.KARAOKE_SCORE_SCREEN_SHOWN, progress)

        //Set progress
        circular_progressbar.setProgress(progress)
        circular_progressbar.setRoundedCornersEnabled(true)
        circular_progressbar.setBackgroundEnabled(true)
        circular_progressbar.setBackgroundColor(ContextCompat.getColor(this,
                R.color.practice_loop_progress_bg_color))
        circular_progressbar.setProgressWidth(DimenUtils.dpToPx(17.8f, applicationContext))
        findViewById<TextView>(R.id.tv_progress_value).text = progress.toString()

        //Show tooltip
        findViewById<ImageView>(R.id.iv_tooltip).setOnClickListener { showCovidTooltip() }

        //Show Share Dialog
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // The share helper is built once, on the first tap, and reused after that; sharingText
            // and emailSubject are read in onCreate, before any tap.
            if (shareScreen == null) {
                val map = HashMap<String, String>()
                map["install_from"] = "Game Screen"
                shareScreen = ScreenShareHelper(
                        this, karaokeId, sharingText, emailSubject, map)
            }
            val shareView = findViewById<View>(R.id.ll_share)
            shareScreen?.show(shareView)
        }

        //Retry
        findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            trackEvent(AnalyticsEvent.KARAOKE_RETRY_PRESS, null)
            startActivity(Intent(this, KaraokeGameScreen::class.java).apply {
                putExtra("karaoke.json.key", karaokeJsonKey)
                putExtra("karaoke.media.path", karaokeMediaPath)
                putExtra("karaoke.id", karaokeId)
                // Retry carries over the same four extras this screen received, so the game screen
                // gets the same inputs again, and this screen then finishes so back does not
                // return to a stale score.
                putExtra("karaoke.media.url", mediaUrl)
            })
            finish()
        }

        //Do it later
        findViewById<TextView>(R.id.tv_do_later).setOnClickListener { finish() }

        val proficiencyLevelTextView = findViewById<TextView>(R.id.tv_proficiency_level)
        val shareProficiencyLevelTextView = findViewById<TextView>(R.id.tv_share_proficiency)
        val levelHelper = LevelScreenHelper(this)
        proficiencyLevel = levelHelper.getProficiencyLevel(progress)
        // An empty level name is shown as "--" rather than as blank text.
        proficiencyLevelTextView.text = if (StringUtils.isEmpty(proficiencyLevel)) "--" else proficiencyLevel
        shareProficiencyLevelTextView.text = if (StringUtils.isEmpty(proficiencyLevel)) "--" else proficiencyLevel
        var segmentPBar : ProgressBar = findViewById<ProgressBar>(R.id.result_progress_bar)
        segmentPBar.setProgress(progress)
        //Result Progress
        var shareProgress = findViewById<TextView>(R.id.tv_share_progress)
        var  percentage: CharSequence = progress.toString() + "%"
        shareProgress.text = TextUtils.concat(percentage)
        val twoElements = findViewById<LinearLayout>(R.id.ll_black_separate);
        val listProf: List<SegmentInfo>? = levelHelper.getSegments()
        if (listProf != null) {
            twoElements.setWeightSum(100f)
            // A black separator at the end of every segment except the last one
            for (i in listProf.indices) {
                // The last segment gets no separator, so n segments give n minus 1 wrappers; their
                // weights can add up to less than 100, and the remaining width stays empty.
                if (listProf.size - 1 != i) {
                    val newLayout = LinearLayout(this)
                    var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(/* width = */0, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Each segment's weight is its span, end minus start, out of the weight sum of
                    // 100, so segments covering 0 to 40 and 40 to 100 take 40% and 60% of the bar.
                    params.weight = listProf.get(i).end - listProf.get(i).start
                    newLayout.gravity = Gravity.END
                    newLayout.layoutParams = params
                    val vi = View(this)
                    vi.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                    // The 4 px separator sits at the right edge of each wrapper because of the END
                    // gravity, so it marks the boundary between that segment and the next.
                    newLayout.addView(vi, ViewGroup.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT))
                    twoElements.addView(newLayout)
                }
            }
        }
    }

    private fun showCovidTooltip() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.covid_tooltip)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dismissOnClickListener = DismissOnClickListener(dialog)
        dialog.findViewById<TextView>(R.id.covid_eps_tooltip_got_it).setOnClickListener(dismissOnClickListener)
        // Only the "got it" button closes the tooltip; touching outside it does not.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun trackEvent(event: AnalyticsEvent, eps: Int?) {
        val analytics: Analytics? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analytics?.let {
            val map = HashMap<String, Any>()
            karaokeId?.let {
                // Each key is added only when its value is non-null, so the event never carries
                // null values; "From" gets the "_hud" suffix appended to the karaoke id.
                map["From"] = "${it}_hud"
            }
            mediaUrl?.let {
                map["Video"] = it
            }
            eps?.let {
                map["Average EPS"] = it
            }
            analytics.logEvent(event, map)
        }
    }

    override fun getScreenName(): String = "Karaoke Result Screen"

    private class DismissOnClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }
}
