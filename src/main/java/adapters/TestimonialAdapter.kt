/*
 * Binds each Testimonial to a card inflated from testimonial_list_item, its text into the quote
 * view and its author into the author view, one card per list entry in order.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.Testimonial
import us.brinonex.elsa.R

/** One card per testimonial: the quote and who said it. */
class TestimonialAdapter(private val context: Context, private val testimonials: List<Testimonial>) :
    RecyclerView.Adapter<TestimonialAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tv_testimonial_text)
        val author: TextView = view.findViewById(R.id.tv_testimonial_author)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.testimonial_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is held by reference, so changes made to it after construction show only once
        // the adapter is notified.
        holder.text.text = testimonials[position].text
        holder.author.text = testimonials[position].author
    }

    override fun getItemCount(): Int = testimonials.size
}
