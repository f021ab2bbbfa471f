/*
 * Lists the units already chosen, each named through getNamesI18n with the given language code,
 * which may be null. Removing only reports false with the unit's topic id to the
 * SelectionListener; the list is not changed here, so the listener must supply a new list or
 * notify the adapter.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.TopicItem
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.oxford.activity.PearsonBundlePaywallActivity

/** The chosen units, named in the display language; tapping remove drops one. */
class SelectedTopicAdapter(
    private val context: Context,
    private val selectedTopics: List<TopicItem>,
    private val languageCode: String?,
    private val listener: PearsonBundlePaywallActivity.SelectionListener
) : RecyclerView.Adapter<SelectedTopicAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_selected_unit_name)
        val remove: View = view.findViewById(R.id.iv_remove_unit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.selected_book_unit_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = selectedTopics[position]
        holder.name.text = item.getNamesI18n(languageCode)
        // Always false, unlike BookUnitAdapter, which toggles; this row can only drop a unit.
        holder.remove.setOnClickListener { listener.onSelection(false, item.topicId) }
    }

    override fun getItemCount(): Int = selectedTopics.size
}
