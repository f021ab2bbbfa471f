package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.view.ScalingVideoView

internal class VideoAttachmentViewHolder(
    itemView: View,
    private val onRemoveClick: ((Int) -> Unit)?,
    private val onVideoClick: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader = ServiceLocator.getThemeLoader()

    private val cardView: MaterialCardView =
        itemView.findViewById(R.id.shake_sdk_video_attachment_root)
    private val removeButton: RelativeLayout = itemView.findViewById(R.id.shake_sdk_remove_file)
    private val removeButtonBackground: ImageView =
        itemView.findViewById(R.id.shake_sdk_remove_button_bg)
    private val videoView: ScalingVideoView = itemView.findViewById(R.id.shake_sdk_video_preview)

    init {
        // bindingAdapterPosition can be NO_POSITION (-1) if the click arrives after the item was
        // removed.
        itemView.setClickListener { onVideoClick?.invoke(bindingAdapterPosition) }

        cardView.radius = themeLoader?.borderRadius ?: 0f
        removeButtonBackground.imageTintList =
            ColorStateList.valueOf(themeLoader?.backgroundColor ?: 0)
        removeButton.setClickListener { onRemoveClick?.invoke(bindingAdapterPosition) }

        // Playback restarts on every layout change of the video view.
        videoView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> play() }
        videoView.setOnPreparedListener { player -> configurePlayer(player) }
    }

    fun showAttachment(attachment: Attachment) {
        // A path that cannot be set is ignored, which leaves the preview empty with no error
        // shown.
        try {
            videoView.setVideoPath(attachment.editingFile)
        } catch (e: Exception) {
            return
        }
    }

    private fun play() {
        // Errors from start, for example when called before a path is set, are swallowed.
        try {
            videoView.start()
        } catch (e: Exception) {
            return
        }
    }

    private fun configurePlayer(player: MediaPlayer) {
        // The preview loops silently; only the muting is already noted.
        player.isLooping = true

        // Disable volume
        player.setVolume(0f, 0f)

    }

}
