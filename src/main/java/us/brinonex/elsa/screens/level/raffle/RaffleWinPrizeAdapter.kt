package us.brinonex.elsa.screens.level.raffle

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import us.brinonex.elsa.R
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RafflePWModel
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * One adapter serves two layouts: win items when isWin is true, prize items otherwise.
 */
class RaffleWinPrizeAdapter(
    val activity: ScreenBase,
    val isWin: Boolean,
    val raffleContents: List<RafflePWModel>?) : RecyclerView.Adapter<RaffleWinPrizeAdapter.WinPrizeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WinPrizeViewHolder {
        val view = LayoutInflater.from(activity).inflate(if (isWin) R.layout.raffle_adapter_win_item else R.layout.raffle_adapter_prize_item, parent, false)
        return WinPrizeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return raffleContents?.size ?: 0
    }

    @SuppressLint("Range")
    override fun onBindViewHolder(holder: WinPrizeViewHolder, position: Int) {
        val content = raffleContents?.get(position)
        content?.apply {
            holder.tvTitle.text = content.title
            // parseColor throws IllegalArgumentException on a null or malformed color string, so
            // titleColor must hold a valid value such as "#FF0000".
            holder.tvTitle.setTextColor(Color.parseColor(content.titleColor))
            // The regex matches a literal backslash followed by n, not a newline, turning escaped
            // line breaks into HTML breaks; a null subtitle renders as empty text.
            holder.tvSubTitle.text = HtmlCompat.fromHtml(content.subtitle?.replace("""\\n""".toRegex(), "<br/>") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            Glide.with(activity).load(content.iconUrl).into(holder.ivIcon)
        }
    }

    inner class WinPrizeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvSubTitle = itemView.findViewById<TextView>(R.id.tv_description)
        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_ic)
    }
}
