package us.brinonex.elsa.screens.level.raffle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase

/**
 * Tickets are shown in order, numbered from 1; a null list shows no rows.
 */
class RaffleYourTicketAdapter(val activity: ScreenBase?, val tickets: List<String>?):
    RecyclerView.Adapter<RaffleYourTicketAdapter.YourTicketViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YourTicketViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.raffle_ticket_list_item, parent, false)
        return YourTicketViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tickets?.size ?: 0
    }

    override fun onBindViewHolder(holder: YourTicketViewHolder, position: Int) {
        // Position 0 displays as "1. " plus the ticket; a null list never reaches here because the
        // count is zero.
        holder.tvTicket.text = (position + 1).toString() + ". " + tickets?.get(position)
    }

    inner class YourTicketViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvTicket = itemView.findViewById<TextView>(R.id.tv_ticket_id)
    }
}
