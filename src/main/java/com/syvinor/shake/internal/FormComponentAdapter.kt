/*
 * Maps each form row's view type number to a layout and holder, then hands the row's component to
 * that holder and binds it. onCreateViewHolder inflates the layout for a number, and
 * onBindViewHolder casts both the holder and the item from getItem to the pair for that same
 * number, so the two methods must change together. The three-argument onBindViewHolder lets the
 * files row take a new file list in place through a payload, which keeps that row's state instead
 * of rebinding it.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * Handles view types 0 to 6 and 11 only; a form item reporting any other number, such as 8 or 9,
 * fails when its row is created.
 */
internal class FormComponentAdapter() : BaseComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // View type numbers must match the type passed to ListItem by each component, such as 2
        // for PickerComponent and 11 for HeadingComponent. An unknown type throws here rather than
        // showing an empty row.
        return when (viewType) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // but leaves attaching to RecyclerView, which adds the view itself and would reject
            // one that already has a parent.
            0 -> TextItemViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_text,
                    parent,
                    false
                )
            )
            1 -> InputViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_input,
                    parent,
                    false
                )
            )
            2 -> PickerViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_picker,
                    parent,
                    false
                )
            )
            // The logo row is paired with ButtonComponent when bound, as in HomeComponentAdapter.
            3 -> LogoViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_logo,
                    parent,
                    false
                )
            )
            // The files row is the only type that also takes partial updates through the payload
            // overload below.
            4 -> FileListViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_files,
                    parent,
                    false
                )
            )
            5 -> InputValidationViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_input_validation,
                    parent,
                    false
                )
            )
            6 -> OptionViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_option,
                    parent,
                    false
                )
            )
            11 -> HeadingViewHolder(
                layoutInflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        // The casts rely on each view type holding only its own component class; a mismatch throws
        // ClassCastException.
        when (holder.itemViewType) {
            0 -> {
                (holder as TextItemViewHolder).setComponent(getItem(position) as TextComponent)
            }
            1 -> {
                (holder as InputViewHolder).setComponent(getItem(position) as InputComponent)
            }
            2 -> {
                (holder as PickerViewHolder).setComponent(getItem(position) as PickerComponent)
            }
            // The logo holder is given a ButtonComponent, not a separate logo class.
            3 -> {
                (holder as LogoViewHolder).setComponent(getItem(position) as ButtonComponent)
            }
            // The same holder later receives file lists alone through submitFiles when only its
            // items change.
            4 -> {
                (holder as FileListViewHolder).setComponent(getItem(position) as ItemListModel)
            }
            // These holders take the component by property assignment and read it in bind, so the
            // assignment must come first.
            5 -> {
                (holder as InputValidationViewHolder).component = getItem(position) as ValidationComponent
            }
            6 -> {
                (holder as OptionViewHolder).setComponent(getItem(position) as PressableItem)
            }
            11 -> {
                (holder as HeadingViewHolder).component = getItem(position) as HeadingComponent
            }
            else -> return
        }
        // Reached only for known types; unknown ones return before binding.
        holder.bind()
    }

    /**
     * Payloads come from ListItemDiffCallback.getChangePayload, which for an ItemListModel is the
     * new item's items list.
     */
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads this falls back to the full bind.
        if (payloads.isEmpty()) {
            return super.onBindViewHolder(holder, position, payloads)
        }
        // Payloads are acted on only for the files row; for other types a non-empty payload leaves
        // the row unchanged.
        when (holder.itemViewType) {
            // Only the first payload is read and treated as the whole new file list.
            4 -> {
                // If file component updates, update file view,
                // but retain its state
                val files = (payloads.first() as? List<*>)?.filterIsInstance<BaseItem>()
                // Non-list payloads are ignored, and non-BaseItem entries are filtered out before
                // submitting.
                if (files != null) {
                    (holder as FileListViewHolder).submitFiles(files)
                }
            }
        }
    }
}
