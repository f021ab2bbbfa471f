package us.brinonex.elsa.screens.level.celebrity

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.InfluencerVideosModel
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.StringUtils

/**
 * Binds each video row, with a greyed locked style or a colored unlocked style, and reports
 * thumbnail taps to the listener.
 */
class VideoListAdapter(
    val activity: ScreenBase,
    val videos: List<InfluencerVideosModel>,
    val celebrityCallbackListener: CelebrityCallbackListener,

) : RecyclerView.Adapter<VideoListAdapter.VideoListViewHolder>() {

    /**
     * Receives the video whose thumbnail was tapped.
     */
    interface CelebrityCallbackListener {
        fun celebrityLockedClickCallback(influencerVideosModel: InfluencerVideosModel)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Every branch sets colors, lock icon, lock text and play visibility, so a recycled holder
     * does not keep the other state's look for these views.
     */
    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {
        val video = videos[position]

        // A title that is null or empty leaves the text view unchanged.
        video.videoTitle?.let {
            if (!StringUtils.isNullOrEmpty(it)) {
                holder.tvVideoName.text = it
            }
        }

        // The listener is replaced on each bind, so it always refers to the video at this
        // position. The callback fires only when the video is unlocked.
        holder.ivThumb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (video.isVideoUnlocked) {
                    celebrityCallbackListener.celebrityLockedClickCallback(video)
                }
            }
        })

        if (!video.isVideoUnlocked) {
            holder.tvVideoName.setTextColor(ContextCompat.getColor(activity, R.color.video_list_lock_text_color))
            holder.tvLock.setTextColor(ContextCompat.getColor(activity, R.color.video_list_lock_text_color))
            holder.ivLock.setImageResource(R.drawable.celebrity_video_lock)
            holder.tvLock.text = activity.getResources().getString(R.string.influencer_locked)
            // A saturation of 0 makes the thumbnail grayscale to mark it as locked.
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.ivThumb.setColorFilter(filter)
            holder.ivPlay.visibility = View.GONE
            // The scale type depends on the load result: CENTER_INSIDE keeps the placeholder whole
            // on failure, and CENTER_CROP fills the view with the real image.
            Glide.with(activity)
                .load(video.videoThumbnailUrl)
                .placeholder(R.drawable.influencer_video_list_place_holder)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.ivThumb.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Returning false lets Glide go on to show the error or placeholder.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.ivThumb.scaleType = ImageView.ScaleType.CENTER_CROP
                        // Returning false lets Glide set the drawable on the view itself.
                        return false
                    }

                }).into(holder.ivThumb)
        } else {
            holder.tvVideoName.setTextColor(ContextCompat.getColor(activity, R.color.advanced_sound_game_toggle_selected_color))
            holder.tvLock.setTextColor(ContextCompat.getColor(activity, R.color.video_list_unlock_text_color))
            holder.tvLock.text = activity.getResources().getString(R.string.influencer_unlocked)
            holder.ivLock.setImageResource(R.drawable.celebrity_video_unlock)
            holder.ivPlay.visibility = View.VISIBLE
            holder.ivThumb.clearColorFilter()
            // Unlocked thumbnails get no placeholder or listener and are always center-cropped.
            Glide.with(activity)
                .load(video.videoThumbnailUrl)
                .centerCrop()
                .into(holder.ivThumb)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListViewHolder {
        // Passing false with the parent applies the layout params without attaching the view,
        // which RecyclerView does itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.video_listitem, parent, false)
        return VideoListViewHolder(view)
    }

    inner class VideoListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVideoName: TextView = itemView.findViewById(R.id.tv_video_name)
        val tvLock: TextView = itemView.findViewById(R.id.tv_lock)
        var ivThumb: ImageView = itemView.findViewById(R.id.iv_thumb)
        var ivLock: ImageView = itemView.findViewById(R.id.iv_lock)
        var ivPlay: ImageView = itemView.findViewById(R.id.iv_play_button)
    }


}
