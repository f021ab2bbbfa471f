/*
 * Shows every unit of a book as a card with name, price and a checkbox that mirrors the item's
 * selected flag. The adapter never changes that flag: a tap only reports the wanted state to the
 * SelectionListener, which must update the items and rebind before the checkbox moves.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.TopicItem
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.oxford.activity.PearsonBundlePaywallActivity

/** One card per unit of the book, with its price; tapping it chooses or drops the unit. */
class BookUnitAdapter(
    private val context: Context,
    private val topics: List<TopicItem>?,
    private val listener: PearsonBundlePaywallActivity.SelectionListener
) : RecyclerView.Adapter<BookUnitAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_unit_name)
        val price: TextView = view.findViewById(R.id.tv_unit_price)
        val check: CheckBox = view.findViewById(R.id.cb_unit_selected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.book_unit_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null topics yield zero rows through getItemCount, so this return is only a guard.
        val item = topics?.get(position) ?: return
        holder.name.text = item.name
        holder.price.text = item.price.orEmpty()
        holder.check.isChecked = item.selected == true
        holder.itemView.setOnClickListener {
            // Asks for the opposite of the current state, so a null or false selected flag asks to
            // select the unit.
            listener.onSelection(item.selected != true, item.topicId)
        }
    }

    override fun getItemCount(): Int = topics?.size ?: 0
}
