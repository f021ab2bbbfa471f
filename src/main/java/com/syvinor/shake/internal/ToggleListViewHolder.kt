package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ToggleListViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val titleText: TextView = itemView.findViewById(R.id.shake_sdk_activity_dialog_text)
    private val toggleSwitch: SwitchCompat = itemView.findViewById(R.id.shake_sdk_activity_dialog_switch)

    fun bind(
        toggleListDialogItem: FilterOption,
        onToggle: ((FilterOption, Boolean) -> Unit)?
    ) {
        // The listener is set before isChecked so restoring the saved state also calls onToggle;
        // recycled holders replace the previous item's listener.
        toggleSwitch.setOnCheckedChangeListener { _, checked ->
            onToggle?.invoke(toggleListDialogItem, checked)
        }

        titleText.text = itemView.context.getText(toggleListDialogItem.titleRes)
        toggleSwitch.isChecked = toggleListDialogItem.isChecked
    }
}
