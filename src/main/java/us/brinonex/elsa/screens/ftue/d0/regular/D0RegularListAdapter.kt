package us.brinonex.elsa.screens.ftue.d0.regular

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper

class D0RegularListAdapter
(val context: ScreenBase, val ftueD0Helper: FTUED0Helper?,  val datas : List<D0RegularActivity.RegularListData>?):
RecyclerView.Adapter<D0RegularListAdapter.ViewHolder>()
{
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(R.id.icon)
        val llIcon: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_icon)
        val lineSeperator1: View = view.findViewById<View>(R.id.seperation_line1)
        val lineSeperator2: View = view.findViewById<View>(R.id.seperation_line2)
        val gameType: TextView = view.findViewById<TextView>(R.id.game_type)
        val gameDescription: TextView = view.findViewById<TextView>(R.id.game_description)
        val startGame: ImageView = view.findViewById<ImageView>(R.id.start_icon)
        val llItem: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_item)
    }

    // Both conversation types share one background, and so do both listening types; any other
    // type, including null, gets the pronunciation background.
    private fun getIconBackgroundRes(type: GameType?) : Int {
        return when (type) {
             GameType.WORD_STRESS -> R.drawable.d0_stress_ic_bg
             GameType.SENTENCE_STRESS -> R.drawable.d0_intonation_ic_bg
             GameType.CONVERSATION, GameType.VIDEO_CONVERSATION-> R.drawable.d0_video_conv_ic_bg
             GameType.ASSESSMENT -> R.drawable.d0_assessment_ic_bg
             GameType.LISTEN_TEXT2AUDIO, GameType.LISTEN_AUDIO2TEXT -> R.drawable.d0_listening_ic_bg
            else -> R.drawable.d0_pronunciation_ic_bg
        }
    }

    // Unlike the background, the two conversation types use different icons; any other type,
    // including null, gets the microphone icon.
    private fun getIconRes(type: GameType?) : Int {
        return when (type) {
            GameType.WORD_STRESS -> R.drawable.d0_word_stress_ic
            GameType.SENTENCE_STRESS -> R.drawable.d0_intonation_ic_
            GameType.CONVERSATION -> R.drawable.d0_convo_ic
            GameType.VIDEO_CONVERSATION-> R.drawable.d0_video_conv_ic
            GameType.ASSESSMENT -> R.drawable.d0_assessment_ic
            GameType.LISTEN_TEXT2AUDIO, GameType.LISTEN_AUDIO2TEXT -> R.drawable.d0_listening_ic
            else -> R.drawable.mic_icon
        }
    }

    // Unknown or null types give an empty label rather than throwing.
    fun getGameType(gameType: GameType?): kotlin.String {
        return when (gameType) {
            GameType.PRONUNCIATION -> context.getString(R.string.d0_pronunciation_game)
            GameType.WORD_STRESS -> context.getString(R.string.d0_word_stress_game)
            GameType.SENTENCE_STRESS -> context.getString(R.string.d0_intonation_game)
            GameType.CONVERSATION, GameType.VIDEO_CONVERSATION -> context.getString(R.string.d0_conversation_game)
            GameType.ASSESSMENT -> context.getString(R.string.d0_assessment)
            GameType.LISTEN_TEXT2AUDIO, GameType.LISTEN_AUDIO2TEXT -> context.getString(R.string.d0_listening_game)
            else -> ""
        }
    }

    // A null list shows as empty.
    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Recycling is turned off for every row, so each holder is bound only once; the resets
        // below still matter if this line is ever removed, since highlighted rows overwrite
        // separators, colours and the item background.
        holder.setIsRecyclable(false)
        datas?.let {
            val data=it[position]
            holder.gameType.text=getGameType(data.gameType)
            holder.gameDescription.text=data.lessonTitle
            holder.gameType.setTextColor(ContextCompat.getColor(context,R.color.do_va_game_text_color))
            holder.gameDescription.setTextColor(ContextCompat.getColor(context,R.color.do_va_game_text_color))
            holder.llItem.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Rows that are neither highlighted nor played ignore taps, so only the
                    // current lesson and finished ones can be started.
                    if(data.highlight || data.isPlayed) {
                        ftueD0Helper?.startLesson(
                            data.gameType,
                            data.lessonId,
                            data.moduleId,
                            context,
                            lessonOrder = position + 1
                        )
                    }
                }

            })

            // The lower separator is hidden on the last row and the upper one on the first, so the
            // connecting line stops at both ends; a single-item list hides both.
            if(position==(it.size-1)){
                holder.lineSeperator2.visibility=View.INVISIBLE
            }else{
                holder.lineSeperator2.visibility=View.VISIBLE
            }
            if(position==0){
                holder.lineSeperator1.visibility=View.INVISIBLE
            }else{
                holder.lineSeperator1.visibility=View.VISIBLE
            }
            // The start icon stays hidden unless the row is highlighted.
            holder.startGame.visibility=View.GONE

            if(data.highlight){
                holder.gameType.setTextColor(ContextCompat.getColor(context,R.color.do_va_game_text_highlighted_color))
                holder.gameDescription.setTextColor(ContextCompat.getColor(context,R.color.do_va_game_text_highlighted_color))
                // A highlighted row hides both separators so its background stands apart, which
                // overrides the end-of-list checks above.
                holder.lineSeperator2.visibility=View.INVISIBLE
                holder.lineSeperator1.visibility=View.INVISIBLE
                holder.startGame.visibility=View.VISIBLE
                // The first and last rows get their own drawables; a one-item list counts as the
                // first row.
                if(position==0){
                    holder.llItem.background= ContextCompat.getDrawable(context,R.drawable.d0_recycler_first_position_bg)
                }else if(position==it.size-1){
                    holder.llItem.background= ContextCompat.getDrawable(context,R.drawable.d0_recycler_last_position_bg)
                }else{
                    holder.llItem.setBackgroundColor(ContextCompat.getColor(context,R.color.do_va_game_selected_bg_color))
                }
                holder.llIcon.background= ContextCompat.getDrawable(context,getIconBackgroundRes(data.gameType))
                holder.icon.setImageResource(getIconRes(data.gameType))
            }else if(data.isPlayed){
                holder.llIcon.background= ContextCompat.getDrawable(context,R.drawable.d0_green_ic_bg)
                holder.icon.setImageResource(R.drawable.lesson_list_checmark_v2)
            }else{
                holder.llIcon.background= ContextCompat.getDrawable(context,R.drawable.d0_disbale_game_bg)
                holder.icon.setImageResource(getIconRes(data.gameType))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.d0_regular_list_adapter,parent,false))
    }
}
