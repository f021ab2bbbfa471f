package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.syvinor.shake.R

internal class PickerViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val pickerRoot: View? = itemView.findViewById(R.id.shake_sdk_picker_root)

    private val titleView: TextView? = itemView.findViewById(R.id.shake_sdk_picker_title)

    private val valueView: TextView? = itemView.findViewById(R.id.shake_sdk_picker_value)

    lateinit var component: PickerComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: PickerComponent) {
        this.component = component
    }

    init {
        itemView.clipToOutline = true
        pickerRoot?.elevation = themeLoader?.elevation ?: 0f
        pickerRoot?.background = createBackground()
    }

    private fun createBackground(): Drawable {
        val shape = GradientDrawable()
        // Without a theme the background falls back to color 0 and square corners.
        shape.setColor(themeLoader?.secondaryBackgroundColor ?: 0)
        shape.cornerRadius = themeLoader?.borderRadius ?: 0f
        return shape
    }

    override fun bind() {
        // component must be assigned before bind(), or the lateinit access throws.
        ViewUtils.setClickHandler(itemView) { component.onPick?.invoke(component) }

        titleView?.let { title ->
            val titleText = component.labelValue
                ?: component.labelRes?.let { res -> itemView.context.getString(res) }
                ?: ""
            title.text = titleText
        }

        // An out-of-range selectedIndex yields no item and an empty value text instead of an
        // exception.
        val selected = component.items.getOrNull(component.selectedIndex)
        val valueTextView = valueView ?: return
        val valueText = selected?.textValue ?: selected?.text?.let { res -> itemView.context.getString(res) } ?: ""
        valueTextView.text = valueText
    }
}
