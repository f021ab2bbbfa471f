package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.shake.R

/**
 * Bottom sheet with a title and a list of toggle items; items are passed to the adapter untyped.
 */
internal class ToggleBottomSheetContent(
    private val titleResId: Int,
    private val items: List<*>,
) : BaseSheetContent() {

    private var onItemClick: ((Boolean, SurveyOption) -> Unit)? = null

    /**
     * Must be set before the view is created, because onCreateView passes the callback to the
     * adapter once.
     */
    fun setOnItemClick(callback: ((Boolean, SurveyOption) -> Unit)?) {
        onItemClick = callback
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        // Inflated without a parent, so the root layout params are not applied until the sheet
        // attaches the view.
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_toggle, null)

        view.findViewById<TextView>(R.id.shake_sdk_dialog_title).setText(titleResId)

        val adapter = ToggleAdapter().apply {
            setOnToggleListener(onItemClick)
            setItems(items)
        }

        view.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items).apply {
            layoutManager = LinearLayoutManager(view.context)
            this.adapter = adapter
        }

        return view
    }
}
