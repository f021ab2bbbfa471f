package us.brinonex.elsa.screens.level.raffle

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.api.firebase.firestore.model.raffle.RaffleTasks
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * Lists raffle tasks; a null list shows no rows, and taps on incomplete tasks are forwarded to the
 * helper with the task's type string.
 */
class RaffleTaskTypeAdapter(
    val activity: ScreenBase,
    val raffleTaskLists: ArrayList<RaffleTasks>?,
    val raffleEventHelper: RaffleEventHelper?)
    : RecyclerView.Adapter<RaffleTaskTypeAdapter.TaskViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.raffle_task_type_item, parent, false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return raffleTaskLists?.size ?: 0
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val tasks = raffleTaskLists?.get(position)
        val isCompleted = tasks?.isCompleted ?: false
        tasks?.apply {
            holder.tvTicketCount.text = TextUtils.concat("+", ticketCount.toString())
            // The selected background is set first so completed tasks and unmatched task types
            // keep it; an incomplete known type overrides it below, which also resets a recycled
            // row.
            holder.llRaffleTask.background =
                ContextCompat.getDrawable(activity, R.drawable.raffle_selected_bg)
            holder.ivComplete.visibility = if (isCompleted) View.VISIBLE else View.GONE
            holder.tvGo.visibility = if (isCompleted) View.GONE else View.VISIBLE
            // Task types are matched against the enum's lowercase names via toString, so
            // "complete_lesson" matches COMPLETE_LESSON; UPGRADE or any other string keeps the
            // previous description text.
            when (taskType) {
                RaffleTaskTypeEnum.INVITE.toString() -> {
                    if (!isCompleted) {
                        holder.llRaffleTask.background =
                            ContextCompat.getDrawable(activity, R.drawable.raffle_invite_bg)
                    }
                    holder.tvTaskDesc.text = activity.getString(R.string.raffle_task_invite)
                }
                RaffleTaskTypeEnum.COMPLETE_LESSON.toString() -> {
                    if (!isCompleted){
                        holder.llRaffleTask.background =
                            ContextCompat.getDrawable(activity, R.drawable.raffle_complete_bg)
                    }
                    // The task's value fills the placeholder in the string, e.g. a value of 3 is
                    // passed as "3".
                    holder.tvTaskDesc.text =
                        activity.getString(R.string.raffle_task_complete, value.toString())
                }
                RaffleTaskTypeEnum.SHARE.toString() -> {
                    if (!isCompleted){
                        holder.llRaffleTask.background =
                            ContextCompat.getDrawable(activity, R.drawable.raffle_share_bg)
                    }
                    holder.tvTaskDesc.text = activity.getString(R.string.raffle_task_share)
                }
            }
        }

        // A new listener is set on every bind so a recycled row never keeps the previous task's
        // action; completed tasks ignore taps.
        holder.llRaffleTask.setOnClickListener {
            if (isCompleted) {
                return@setOnClickListener
            }
            tasks?.taskType?.let { raffleEventHelper?.onButtonPressed(activity, it) }
        }
    }

    inner class TaskViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val tvTicketCount = itemView.findViewById<TextView>(R.id.tv_ticket_count)
            val llRaffleTask = itemView.findViewById<LinearLayout>(R.id.ll_raffle_task)
            val tvGo = itemView.findViewById<TextView>(R.id.tv_go)
            val ivComplete = itemView.findViewById<ImageView>(R.id.iv_complete)
            val tvTaskDesc = itemView.findViewById<TextView>(R.id.task_desc)
    }
}
