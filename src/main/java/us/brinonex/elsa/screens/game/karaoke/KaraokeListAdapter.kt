package us.brinonex.elsa.screens.game.karaoke

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat

import us.brinonex.elsa.R
import us.brinonex.elsa.firebase.model.SongMetaData

class KaraokeListAdapter(
    private val context: Context,
    private val dataSource: List<SongMetaData>,
    val listView: ListView
) :
    BaseAdapter() {
    /**
     * Playback position compared against each line's start and end bounds; updated through
     * notifyTime.
     */
    var mCurrentTime: Long = 0L

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Recycled views must have both margins and the colour reset on every call, because a reused
     * row keeps the previous row's state.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.covid_lyric_adapter, parent, false)
        }
        val clyText = view?.findViewById<TextView>(R.id.tv_lyric)
        val frameMarginTop = view?.findViewById<View>(R.id.top_margin)
        val frameMarginBottom = view?.findViewById<View>(R.id.bottom_margin)
        // With a single row, position 0 wins, so only the top margin shows.
        if (position == 0) {
            frameMarginTop?.visibility = View.VISIBLE
            frameMarginBottom?.visibility = View.GONE
        } else if (position == dataSource.size - 1) {
            frameMarginBottom?.visibility = View.VISIBLE
            frameMarginTop?.visibility = View.GONE
        } else {
            frameMarginTop?.visibility = View.GONE
            frameMarginBottom?.visibility = View.GONE
        }

        clyText?.text = dataSource[position].sentence
        // Both bounds are inclusive, so when one line ends exactly where the next starts, both
        // rows are highlighted at that time.
        if (mCurrentTime >= dataSource[position].startLong && mCurrentTime <= dataSource[position].endLong) {
            clyText?.setTextColor(ContextCompat.getColor(context, R.color.advanced_sound_game_toggle_selected_color))
        } else {
            clyText?.setTextColor(ContextCompat.getColor(context, R.color.covid_lyric_adapter_non_select_color))
        }
        return view
    }

    fun notifyTime(currentDuration: Long) {
        mCurrentTime = currentDuration
        // Rebinds every visible row so the highlight follows playback.
        notifyDataSetChanged()
    }
}
