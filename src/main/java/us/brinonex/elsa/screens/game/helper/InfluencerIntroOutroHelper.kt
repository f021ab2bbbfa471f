package us.brinonex.elsa.screens.game.helper

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.LessonListCustomHeaderHelper
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.utils.LocaleHelper

/**
 * One full-screen dialog and one SoundPlayer are shared by the intro and the outro. Each show call
 * replaces the dialog's content view.
 */
class InfluencerIntroOutroHelper(val activity: ScreenBase) {
    private val dialog: Dialog
    private val soundPlayer: SoundPlayer
    private val headerHelper: LessonListCustomHeaderHelper

    init {
        // The topic id may be missing, and the content holder may not be registered. Either way
        // the header helper is built with a null topic.
        val topicId = activity.intent.getStringExtra("topic.id.key")
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val topic = contentHolder?.getTopicFromId(topicId)
        headerHelper = LessonListCustomHeaderHelper(topic, LocaleHelper.getSelectedDisplayLanguageCode(activity))

        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        soundPlayer = SoundPlayer(activity)
    }

    fun getIntroAudioUrl(lessonId : String?): String? = headerHelper.getIntroAudioUrl(lessonId)

    fun getOutroAudioUrl(lessonId : String?): String? = headerHelper.getOutroAudioUrl(lessonId)

    fun getCorrectScoreAudioUrl(): String? = headerHelper.getCorrectScoreAudioUrl()

    fun getInCorrectScoreAudioUrl(): String? = headerHelper.getIncorrectScoreAudioUrl()

    fun showIntroView(lessonId: String?, listener: AudioFinishedListener) {
        val inflater = LayoutInflater.from(activity)
        val rootView = activity.window.decorView as ViewGroup
        // The view is inflated against the decor view only for its layout params (attachToRoot is
        // false), because the dialog becomes its parent.
        val introOutroView = inflater.inflate(R.layout.influencer_intro_outro_view, rootView, false)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(introOutroView)

        val closeImageView = introOutroView.findViewById<ImageView>(R.id.son_tung_intro_outro_close)
        // The close button ends the clip early through the same path as natural completion, so the
        // listener hears one kind of "finished" either way.
        closeImageView.setOnClickListener {
            notifyAudioFinished(listener)
        }

        val influencerImageView = introOutroView.findViewById<ImageView>(R.id.son_tung_image)
        val introImage = headerHelper.lessonListCustomHeaderModel?.lessonIntroImage
        // A missing image becomes an empty Uri, which is still handed to Glide.
        val imageUrl = Uri.parse(introImage.orEmpty())
        Glide.with(activity)
                .load(imageUrl)
                .fitCenter()
                .into(influencerImageView)

        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // Audio starts only after the dialog is shown. The dialog closes and the listener fires
        // only when playback finishes or the close button is tapped.
        soundPlayer.playSound(getIntroAudioUrl(lessonId), object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                // Once the activity is closed, neither the dialog nor the listener is touched.
                if (activity.isActivityClosed) return

                // The dialog may already be gone through closeView() or the close button.
                if (dialog.isShowing) dialog.cancel()
                listener.onAudioFinished()
            }

            override fun onUpdate() {
                // No use
            }

            override fun onStart() {
                // No use
            }
        })
    }

    fun showOutroView(lessonId: String?, listener: AudioFinishedListener) {
        val inflater = LayoutInflater.from(activity)
        val rootView = activity.window.decorView as ViewGroup
        val introOutroView = inflater.inflate(R.layout.influencer_intro_outro_view, rootView, false)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(introOutroView)

        val closeImageView = introOutroView.findViewById<ImageView>(R.id.son_tung_intro_outro_close)
        closeImageView.setOnClickListener {
            notifyAudioFinished(listener)
        }

        val influencerImageView = introOutroView.findViewById<ImageView>(R.id.son_tung_image)
        val outroImage = headerHelper.lessonListCustomHeaderModel?.lessonOutroImage
        val imageUrl = Uri.parse(outroImage.orEmpty())
        Glide.with(activity)
                .load(imageUrl)
                .fitCenter()
                .into(influencerImageView)

        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        soundPlayer.playSound(getOutroAudioUrl(lessonId), object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                if (activity.isActivityClosed) return

                if (dialog.isShowing) {
                    dialog.cancel()
                }
                listener.onAudioFinished()
            }

            override fun onUpdate() {
                // No use
            }

            override fun onStart() {
                // No use
            }
        })
    }

    private fun notifyAudioFinished(listener: AudioFinishedListener) {
        // Audio is stopped before the activity check, so sound stops even when the activity has
        // closed.
        if (soundPlayer.isPlaying) soundPlayer.onStop()
        // Dialog view won't close in case the activity has been closed.
        if (activity.isActivityClosed) return
        if (dialog.isShowing) {
            dialog.cancel()
        }
        listener.onAudioFinished()
    }

    /**
     * Closes everything without notifying any listener.
     */
    fun closeView() {
        if (dialog.isShowing) {
            dialog.cancel()
        }
        if (soundPlayer.isPlaying) soundPlayer.onStop()
    }

    interface AudioFinishedListener {
        fun onAudioFinished()
    }
}
