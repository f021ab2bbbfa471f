package us.brinonex.elsa.screens.level.lesson_list_custom_header

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.helper.LessonListCustomHeaderHelper
import us.brinonex.elsa.screens.level.LevelsScreenActivity
import us.brinonex.elsa.screens.level.raffle.RaffleEventHelper
import us.brinonex.elsa.screens.level.raffle.RaffleEventMainScreen
import us.brinonex.elsa.screens.share.ShareLinkGenerator
import us.brinonex.elsa.utils.LocaleHelper
import java.net.URL

/**
 * Binds the lesson-list feature header, share button, raffle button and video popup for one topic.
 * All setup runs from init, so the activity's layout must already contain these views when this is
 * constructed.
 */
class LessonListCustomHeaderScreen(val levelsScreenActivity: LevelsScreenActivity, val topicId: String?) {

    private var featureHeaderLayout: ConstraintLayout? = null
    private var raffleListenLayout: LinearLayout? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var playerView: PlayerView? = null
    private var backButton: ImageView? = null
    private var playPauseButton: ImageView? = null
    private var headerImage: ImageView? = null
    private var videoCard: CardView? = null
    private var headerHelper: LessonListCustomHeaderHelper? = null
    private var raffleHelper: RaffleEventHelper? = null
    private var headerModel: LessonListCustomHeader? = null
    private var lessonContent: LessonContent? = null

    init {
        setLessonListCustomHeaderScreen()
    }

    private fun createShareLinkGenerator(): ShareLinkGenerator {
        val sharePrefillText = if (lessonContent?.sharePrefillText.isNullOrEmpty()) "" else lessonContent?.sharePrefillText ?: ""
        val shareEmailSubject = if (lessonContent?.shareEmailSubject.isNullOrEmpty()) "" else lessonContent?.shareEmailSubject ?: ""
        val shareImage = if (headerModel?.shareImage.isNullOrEmpty()) "" else headerModel?.shareImage ?: ""
        val parameterMap = HashMap<String, String>()
        parameterMap["action"] = "goto"
        parameterMap["location"] = "topic"
        topicId?.let { parameterMap["topic_id"] = it }
        parameterMap["\$og_image_url"] = shareImage
        parameterMap["\$og_description"] = sharePrefillText

        val featureId = headerHelper?.lessonListCustomHeaderModel?.featureId
        return ShareLinkGenerator(levelsScreenActivity,featureId, sharePrefillText, shareEmailSubject, parameterMap)
    }

    /**
     * Stops and releases the player, then drops the reference so the next popup builds a new one
     * rather than reusing a released instance.
     */
    fun closeVideo() {
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
    }

    fun playLessonListCustomHeaderVideo() {
        val videoUrl = headerHelper?.lessonListCustomHeaderModel?.videoUrl
        // URL(videoUrl) throws on a null or malformed address, so this must only run when the
        // header has a video URL; the listen row that opens the popup is hidden when it is empty.
        val uri = Uri.parse(URL(videoUrl).toURI().toString())
        // The player is only built when absent, and closeVideo() nulls it, so each new popup gets
        // a fresh player attached to that popup's PlayerView.
        if (exoPlayer == null) {
            initPlayer(playerView)
        }
        prepareMediaSource(uri)
    }

    fun setLessonListCustomHeaderScreen() {
        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val topic = contentHolder?.getTopicFromId(this.topicId)
        raffleHelper = RaffleEventHelper()
        val selectedDisplayLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(levelsScreenActivity)
        // With no topic for this id the helper stays null, and every derived value below falls
        // back to empty text or a hidden view.
        headerHelper =  topic?.let { LessonListCustomHeaderHelper(it, selectedDisplayLanguageCode) }
        headerModel = headerHelper?.lessonListCustomHeaderModel
        lessonContent = headerHelper?.lessonEventContent
        featureHeaderLayout = levelsScreenActivity.findViewById(R.id.feature_header_level_screen)
        val title: TextView = levelsScreenActivity.findViewById(R.id.tv_lesson_title)
        title.text = if (lessonContent?.title.isNullOrEmpty()) "" else lessonContent?.title ?: ""
        headerImage = levelsScreenActivity.findViewById(R.id.iv_son_tung_image)
        // The non-null assertion throws if the layout lacks this image view; a null image URL is
        // still passed to Glide.
        Glide.with(levelsScreenActivity).load(headerModel?.imageUrl).into(headerImage!!)

        featureHeaderLayout?.visibility = View.VISIBLE
        raffleListenLayout = levelsScreenActivity.findViewById(R.id.ll_raffle_listen)
        raffleListenLayout?.visibility = if (headerModel?.videoUrl.isNullOrEmpty()) View.GONE else
            View.VISIBLE


        raffleListenLayout?.setOnClickListener {
            showLessonListCustomHeaderVideoPopup()
        }

        // Share button
        val liner: LinearLayout = levelsScreenActivity.findViewById(R.id.share_button)
        liner.visibility =  if (headerModel?.shareEnabled == true) {
            View.VISIBLE
        }else{
            View.GONE
        }
        // The link generator is built once here from the content loaded above, so later changes to
        // the header content do not reach the share text.
        val sharedGenerate = createShareLinkGenerator()
        liner.setOnClickListener(ShareClickListener(sharedGenerate))


        val shareButtonView: RelativeLayout = levelsScreenActivity.findViewById(R.id.rl_raffle_event)
        shareButtonView.visibility = if (headerHelper?.isRaffleEventEnabled == true) {
            val eventIconView: ImageView? = levelsScreenActivity.findViewById(R.id.raffle_round_image)
            // The raffle icon and title are only loaded when the raffle event is enabled;
            // otherwise the button is hidden without touching those views.
            val iconUrl = if (raffleHelper?.eventModel?.iconUrl.isNullOrEmpty()) "" else raffleHelper?.eventModel?.iconUrl ?: ""
            Glide.with(levelsScreenActivity).load(iconUrl).into(eventIconView!!)
            val eventTitle: TextView = levelsScreenActivity.findViewById(R.id.raffle_title)
            eventTitle.text = raffleHelper?.getEventContent(levelsScreenActivity)?.buttonTitle ?: ""
            View.VISIBLE
        }else{
            View.GONE
        }
        // The click listener is set even when the button is hidden, and passes the topic id under
        // the key the raffle screen reads.
        shareButtonView.setOnClickListener {
            val intent = Intent(levelsScreenActivity, RaffleEventMainScreen::class.java)
            intent.putExtra("topic.id.key", this.topicId)
            levelsScreenActivity.startActivity(intent)
        }
    }

    private fun prepareMediaSource(uri: Uri) {
        val dataSourceFactory = DefaultDataSourceFactory(levelsScreenActivity, Util.getUserAgent(levelsScreenActivity, levelsScreenActivity.resources.getString(R.string.app_name)), null)
        val mediaSource: ProgressiveMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        exoPlayer?.prepare(mediaSource)
    }

    private fun initPlayer(playerView: PlayerView?) {
        val trackSelector = DefaultTrackSelector()
        val loadController: LoadControl = DefaultLoadControl()
        val renderersFactory = DefaultRenderersFactory(levelsScreenActivity)
        exoPlayer = ExoPlayerFactory.newSimpleInstance(levelsScreenActivity, renderersFactory, trackSelector, loadController)
        playerView?.player = exoPlayer
    }

    fun showLessonListCustomHeaderVideoPopup() {
        val lessonListCustomHeaderVideoPopUp = Dialog(levelsScreenActivity)
        lessonListCustomHeaderVideoPopUp.setContentView(R.layout.son_tung_video_play_screen)
        playerView = lessonListCustomHeaderVideoPopUp.findViewById(R.id.son_tung_player_view)
        backButton = lessonListCustomHeaderVideoPopUp.findViewById(R.id.son_tung_back_button)
        playPauseButton = lessonListCustomHeaderVideoPopUp.findViewById(R.id.iv_play_pause)
        videoCard = lessonListCustomHeaderVideoPopUp.findViewById(R.id.cv_son_tung_video)
        lessonListCustomHeaderVideoPopUp.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
        lessonListCustomHeaderVideoPopUp.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor
        (levelsScreenActivity,R.color.black_dim_transparent)))

        // The player is created and prepared here, before playWhenReady and the listener below,
        // because those calls do nothing while exoPlayer is null.
        playLessonListCustomHeaderVideo()

        backButton?.setOnClickListener {
            closeVideo()
            lessonListCustomHeaderVideoPopUp.dismiss()
        }

        // Returning true consumes every key, not just back, so no other key reaches the dialog's
        // default handling.
        lessonListCustomHeaderVideoPopUp.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeVideo()
                lessonListCustomHeaderVideoPopUp.dismiss()
            }
            true
        }

        videoCard?.setOnClickListener {
            // This toggles play and pause first; if playback had already ended, the check below
            // overrides the toggle and restarts from the start.
            if (exoPlayer?.playWhenReady == true) {
                playPauseButton?.setImageResource(R.drawable.karaoke_video_play)
                exoPlayer?.playWhenReady = false
            } else {
                playPauseButton?.setImageResource(R.drawable.karaoke_video_pause)
                exoPlayer?.playWhenReady = true
            }
            // Normally the end-state listener has already closed the popup, so this restart only
            // applies if the popup is still showing in the ended state.
            if (exoPlayer?.playbackState == Player.STATE_ENDED) {
                exoPlayer?.seekTo(0)
                exoPlayer?.playWhenReady = true
                playPauseButton?.setImageResource(R.drawable.karaoke_video_pause)
            }
            playPauseButton?.visibility = View.VISIBLE
            // Hide the play/pause icon again after a delay while the video keeps playing
            Handler().postDelayed({
                // Five seconds later the icon is hidden only if the popup is still open and the
                // video is playing, so a paused video keeps its play icon visible.
                if (lessonListCustomHeaderVideoPopUp.isShowing) {
                    if (exoPlayer?.playWhenReady == true) {
                        playPauseButton?.visibility = View.GONE
                    }
                }
            }, 5000)
        }
        playPauseButton?.visibility = View.GONE
        exoPlayer?.playWhenReady = true

        // When playback ends the player is released and the popup closes on its own.
        exoPlayer?.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    closeVideo()
                    lessonListCustomHeaderVideoPopUp.dismiss()
                }
            }
        })
        // Touching outside does not dismiss the dialog, so every close goes through a path that
        // also releases the player.
        lessonListCustomHeaderVideoPopUp.setCanceledOnTouchOutside(false)
        lessonListCustomHeaderVideoPopUp.show()
    }

    private class ShareClickListener(private val shareLinkGenerator: ShareLinkGenerator) : View.OnClickListener {
        override fun onClick(view: View?) {
            shareLinkGenerator.share()
        }
    }
}
