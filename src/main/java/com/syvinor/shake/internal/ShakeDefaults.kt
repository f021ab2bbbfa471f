package com.syvinor.shake.internal

import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeAction
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeFormComponent
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakePicker
import com.syvinor.shake.form.ShakePickerItem
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.theme.ShakeTheme

/**
 * Builds the built-in home actions, theme and form, and fills in defaults on objects supplied by
 * the caller.
 */
internal object ShakeDefaults {

    @JvmStatic
    fun applyHomeActionDefaults(actions: ArrayList<ShakeHomeAction>): ArrayList<ShakeHomeAction> {
        val result = ArrayList<ShakeHomeAction>()
        for (action in actions) {
            when (action) {
                is ShakeHomeChatAction -> {
                    // Dedup is by exact runtime class, so a subclass of the chat action counts as
                    // a different type here.
                    if (result.filterIsInstance(action.javaClass).isEmpty()) result.add(action)
                    // A default title is set only when neither the resource id nor the literal
                    // value was given, so an explicit text is never overridden.
                    if (action.title == null && action.titleValue == null) {
                        action.title = R.string.shake_sdk_new_chat_title
                    }
                    // Same rule for icons: any provided icon resource or value wins over the
                    // default.
                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_new_chat
                    }
                }

                is ShakeHomeSubmitAction -> {
                    // Only the first submit action is kept; later duplicates are dropped but still
                    // get their defaults applied below.
                    if (result.filterIsInstance(action.javaClass).isEmpty()) result.add(action)
                    if (action.title == null && action.titleValue == null) {
                        action.title = R.string.shake_sdk_home_panel_submit_ticket
                    }
                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_new_ticket
                    }
                }

                else -> {
                    // Other actions get no default title, only a fallback info icon.
                    result.add(action)
                    if (action.icon == null && action.iconValue == null) {
                        action.icon = R.drawable.shake_sdk_ic_info
                    }
                }
            }
        }
        return result
    }

    @JvmStatic
    fun defaultHomeActions(): ArrayList<ShakeHomeAction> {
        val actions = ArrayList<ShakeHomeAction>()
        val submitTicketAction = ShakeHomeSubmitAction(
            title = R.string.shake_sdk_home_panel_submit_ticket,
            icon = R.drawable.shake_sdk_ic_new_ticket
        )
        val newChatAction = ShakeHomeChatAction(
            title = R.string.shake_sdk_new_chat_title,
            icon = R.drawable.shake_sdk_ic_new_chat
        )
        actions.add(submitTicketAction)
        actions.add(newChatAction)
        return actions;
    }

    @JvmStatic
    fun defaultTheme(): ShakeTheme {
        return ShakeTheme(
            R.font.shake_sdk_roobert_medium,
            R.font.shake_sdk_roobert_bold,
            R.color.shake_sdk_primary_color,
            R.color.shake_sdk_secondary_color,
            R.color.shake_sdk_primary_text_color,
            R.color.shake_sdk_secondary_text_color,
            R.color.shake_sdk_accent_color,
            R.color.shake_sdk_accent_text_color,
            R.color.shake_sdk_outline_color,
            R.dimen.shake_sdk_border_radius,
            R.dimen.shake_sdk_card_elevation
        )
    }

    @JvmStatic
    fun defaultForm(): ShakeForm {
        val picker = ShakePicker(
            "Ticket type",
            R.string.shake_sdk_new_ticket_feedback_picker_title,
            arrayListOf(
                ShakePickerItem(
                    "Bug report",
                    R.string.shake_sdk_dialog_feedback_type_item_bug,
                    R.drawable.shake_sdk_ic_feedback_type_bug,
                    "bug",
                ),
                ShakePickerItem(
                    "Improvement suggestion",
                    R.string.shake_sdk_dialog_feedback_type_item_suggestion,
                    R.drawable.shake_sdk_ic_feedback_type_suggestion,
                    "suggestion",
                ),
                ShakePickerItem(
                    "Question",
                    R.string.shake_sdk_dialog_feedback_type_item_question,
                    R.drawable.shake_sdk_ic_feedback_type_question,
                    "question",
                )
            )
        )
        val description = ShakeTitle(
            "Description",
            R.string.shake_sdk_new_ticket_description_title,
            required = true
        )
        val attachmentsButton = ShakeInspectButton()
        val attachments = ShakeAttachments()
        return ShakeForm(arrayListOf(picker, description, attachmentsButton, attachments))
    }

    @JvmStatic
    fun normalizeForm(shakeForm: ShakeForm) {
        // Give picker items without an icon the default one
        for (component in shakeForm.components) {
            if (component is ShakePicker) {
                for (pickerItem: ShakePickerItem in component.items) {
                    if (pickerItem.icon == null) {
                        pickerItem.icon = R.drawable.shake_sdk_ic_picker_item_default
                    }
                }
            }
        }
        // Keep only the first inspect button, attachments and title component
        val filtered: MutableList<ShakeFormComponent> = ArrayList()
        for (component in shakeForm.components) {
            // Dedup uses the exact runtime class, keeping the first of each; other component
            // types, pickers included, may repeat.
            if (component is ShakeInspectButton || component is ShakeAttachments || component is ShakeTitle) {
                if (filtered.filterIsInstance(component.javaClass).isEmpty()) {
                    filtered.add(component)
                }
            } else {
                filtered.add(component)
            }
        }
        // Replaces the list instead of editing it, so the list being iterated is never modified.
        shakeForm.components = filtered
    }

}
