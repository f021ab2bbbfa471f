package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

internal class ComponentAdapter2 : BaseComponentAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // The viewType keys must match the type numbers the list items pass to ListItem: 11 for
        // heading, 1 for input, 5 for validation.
        return when (viewType) {
            11 -> {
                HeadingViewHolder(
                    inflater.inflate(R.layout.shake_sdk_component_heading, parent, false)
                )
            }

            1 -> {
                InputViewHolder(
                    inflater.inflate(R.layout.shake_sdk_component_input, parent, false)
                )
            }

            5 -> {
                InputValidationViewHolder(
                    inflater.inflate(R.layout.shake_sdk_component_input_validation, parent, false)
                )
            }

            else -> {
                // Any other view type has no layout here, so a list holding such an item fails
                // when its holder is created.
                throw RuntimeException("Component not found")
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindComponent(holder, position)
    }

    private fun bindComponent(holder: BaseViewHolder, position: Int) {
        // The casts assume each position holds the component that matches its view type; a
        // mismatch throws ClassCastException.
        when (holder.itemViewType) {
            11 -> {
                (holder as HeadingViewHolder).apply {
                    component = getItem(position) as HeadingComponent
                }
            }

            1 -> {
                (holder as InputViewHolder).apply {
                    component = getItem(position) as InputComponent
                }
            }

            5 -> {
                (holder as InputValidationViewHolder).apply {
                    component = getItem(position) as ValidationComponent
                }
            }

            else -> return
        }

        // Reached only for the three known types, after the component has been assigned, because
        // bind reads the lateinit component.
        holder.bind()
    }

}
