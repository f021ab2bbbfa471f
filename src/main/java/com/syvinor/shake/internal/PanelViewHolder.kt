package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class PanelViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.shake_sdk_panel_recycler)
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context)
    lateinit var component: ItemList

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ItemList) {
        this.component = component
    }

    init {
        // When themeLoader is null, elevation falls back to 0 and the background uses color 0 with
        // square corners.
        recyclerView?.elevation = themeLoader?.elevation ?: 0f

        recyclerView?.background = createBackground()
    }

    private fun createBackground(): Drawable {
        val shape = GradientDrawable()
        shape.setColor(themeLoader?.secondaryBackgroundColor ?: 0)
        shape.cornerRadius = themeLoader?.borderRadius ?: 0f
        return shape
    }

    /**
     * A new PanelButtonAdapter is created on every bind, so items from a previously bound
     * component are never reused.
     */
    override fun bind() {
        val adapter = PanelButtonAdapter()
        adapter.setButtons(component.items)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        // Clipping to the outline makes the child buttons follow the rounded background corners.
        recyclerView.clipToOutline = true
    }
}
