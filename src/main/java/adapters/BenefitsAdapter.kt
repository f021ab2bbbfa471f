/*
 * Binds a fixed list of benefit strings to rows inflated from benefit_list_item, one string per
 * row in list order; the list is held by reference, so a change to it shows only after the adapter
 * is notified.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R

/** One row per benefit line of a paywall. */
class BenefitsAdapter(private val context: Context, private val benefits: List<String>) :
    RecyclerView.Adapter<BenefitsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.benefit_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.benefit_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = benefits[position]
    }

    override fun getItemCount(): Int = benefits.size
}
