package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.syvinor.shake.R

internal class InputViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val root: LinearLayout = itemView.findViewById(R.id.shake_sdk_input_root)
    private val titleView: TextView = itemView.findViewById(R.id.shake_sdk_input_title)
    private val editText: EditText = itemView.findViewById(R.id.shake_sdk_input_edit_text)
    private val requiredDot: ImageView = itemView.findViewById(R.id.shake_sdk_input_required_dot)

    /**
     * All three backgrounds share the same fill and differ only in their 2dp stroke color.
     */
    private val normalBackground: Drawable = createBackground(themeLoader?.secondaryBackgroundColor ?: 0)
    private val focusedBackground: Drawable = createBackground(themeLoader?.outlineColor ?: 0)
    private val errorBackground: Drawable =
        createBackground(itemView.context.getColor(R.color.shake_sdk_error_color))

    lateinit var component: InputComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: InputComponent) {
        this.component = component
    }

    init {
        root.elevation = themeLoader?.elevation ?: 0F

        editText.addTextChangedListener(object : TextChangeListener() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The component must be assigned before any text change, which includes the
                // setText call in bind.
                component.onTextChanged?.invoke(s.toString())
            }
        })

        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!isValid()) {
                component.onFocusChange?.invoke(false)
                applyErrorBackground()
            } else {
                component.onFocusChange?.invoke(true)
                applyDefaultBackground()
                if (hasFocus) {
                    applyFocusedBackground()
                } else {
                    applyNormalBackground()
                }
            }
        }
    }

    private fun applyNormalBackground() {
        root.background = normalBackground
    }

    private fun applyDefaultBackground() {
        root.background = normalBackground
    }

    private fun isValid(): Boolean {
        val value = editText.text.toString()

        // Parsed as (validator ?: true) || blank: with no validator the value is valid, and a
        // blank value always passes, so the required check is left to other code.
        return component.validator?.invoke(value) ?: true || value.isBlank()
    }

    private fun applyFocusedBackground() {
        root.background = focusedBackground
    }

    private fun applyErrorBackground() {
        root.background = errorBackground
    }

    private fun updateBorder() {
        if (!isValid()) {
            component.onFocusChange?.invoke(false)
            applyErrorBackground()
        } else {
            component.onFocusChange?.invoke(true)
            applyDefaultBackground()
        }
    }

    /**
     * Assign component before bind; the title falls back from the literal string to the resource,
     * then to an empty string.
     */
    override fun bind() {
        val title = component.title
            ?: component.titleRes?.let { itemView.context.getText(it) }
            ?: ""
        titleView.text = title
        component.minLines?.let { editText.minLines = it }
        component.maxLines?.let { editText.maxLines = it }

        if (component.maxLength != null) {
            // The filter is replaced when maxLength is set and cleared otherwise, so a recycled
            // view does not keep the limit from an earlier component.
            editText.filters = arrayOf(InputFilter.LengthFilter(component.maxLength!!))
        } else {
            editText.filters = arrayOf()
        }

        editText.inputType = component.inputType
        editText.isEnabled = component.enabled
        editText.setText(component.value)

        if (component.required) {
            requiredDot.visibility = View.VISIBLE
        } else {
            requiredDot.visibility = View.GONE
        }

        // The border is set from the bound value straight away, so a bound invalid value shows the
        // error border before any focus change.
        updateBorder()
    }

    private fun createBackground(@ColorInt color: Int): Drawable {
        val strokeWidth = itemView.context.dpToPx(2F).toInt()
        val drawable = GradientDrawable()
        drawable.setColor(themeLoader?.secondaryBackgroundColor ?: 0)
        drawable.setStroke(strokeWidth, color)
        drawable.cornerRadius = themeLoader?.borderRadius ?: 0F

        return drawable
    }
}
