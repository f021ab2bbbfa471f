package com.syvinor.shake.internal

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syvinor.shake.R

internal class PanelButtonAdapter : RecyclerView.Adapter<PanelButtonViewHolder>() {

    private var buttons: List<PanelItem> = emptyList()

    /**
     * Every view type gets the same panel button layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelButtonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.shake_sdk_item_panel_button, parent, false)
        return PanelButtonViewHolder(view)
    }

    override fun getItemCount(): Int {
        return buttons.count()
    }

    override fun onBindViewHolder(holder: PanelButtonViewHolder, position: Int) {
        // Position must lie within the list last passed to setButtons.
        val button = buttons[position]
        holder.bind(button)
    }

    /**
     * The whole list is replaced and fully rebound, with no item diffing, so every row redraws on
     * each call.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setButtons(newButtons: List<PanelItem>) {
        buttons = newButtons
        notifyDataSetChanged()
    }

}
