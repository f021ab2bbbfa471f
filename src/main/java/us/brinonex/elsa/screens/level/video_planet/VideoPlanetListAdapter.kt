package us.brinonex.elsa.screens.level.video_planet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.PlanetVideoModel
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * Adapter for the video list; the item at currentPosition shows the play icon and thumbnail
 * overlay, all other items hide them.
 */
class VideoPlanetListAdapter(val activity: ScreenBase,
                             val videos: List<PlanetVideoModel>,
                             val videoPlanetCallbackListener: VideoPlanetCallbackListener) : RecyclerView.Adapter<VideoPlanetListAdapter.VideoListViewHolder>() {

    /**
     * Starts at 0, so the first video is highlighted before any click.
     */
    private var currentPosition = 0

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {
        holder.tvVideoName.text = videos[position].videoTitle
        Glide.with(activity).load(videos[position].videoThumbnailUrl).centerCrop().into(holder.ivThumb)
        // Both branches set visibility because recycled holders keep the state from their previous
        // binding.
        if (position == currentPosition) {
            holder.ivPlayIcon.visibility = View.VISIBLE
            holder.thumbBg.visibility = View.VISIBLE
        } else {
            holder.ivPlayIcon.visibility = View.GONE
            holder.thumbBg.visibility = View.GONE
        }

        // Captures the bound position; tapping records it, reports that video to the listener,
        // then rebinds every row so the old highlight is cleared.
        holder.ivThumb.setOnClickListener {
            currentPosition = position
            videoPlanetCallbackListener.videoPlanetClickCallback(videos[position])
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoListViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.video_planet_list_item, parent, false)
        return VideoListViewHolder(view)
    }

    inner class VideoListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvVideoName: TextView = itemView.findViewById(R.id.tv_video_name)
        val ivThumb: ImageView = itemView.findViewById(R.id.iv_thumb)
        val ivPlayIcon: ImageView = itemView.findViewById(R.id.iv_play_button)
        val thumbBg: View = itemView.findViewById(R.id.thumb_vw)
    }

    interface VideoPlanetCallbackListener {
        /**
         * The parameter is nullable even though this adapter always passes a non-null item.
         */
        fun videoPlanetClickCallback(planetVideoModel: PlanetVideoModel?)
    }
}
