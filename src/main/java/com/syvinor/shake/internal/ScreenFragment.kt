/*
 * Base for SDK screens: subclasses pass a title and may swap the adapter, and this class wires the
 * toolbar and a vertical list when the view is created.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.syvinor.shake.R

/**
 * A screen of the SDK that shows a titled list of components, with back and close in its toolbar.
 */
internal abstract class ScreenFragment(
    private val titleRes: Int,
    layoutId: Int = R.layout.shake_sdk_screen_fragment
) : ThemedFragment(layoutId) {

    /**
     * Subclasses override this to show other rows; it is read once, when the list is set up.
     */
    protected open val adapter: BaseComponentAdapter = FormComponentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar.setNavigationIcon(R.drawable.shake_sdk_ic_back)
        // Back and close do nothing while no listener is set.
        toolbar.setNavigationOnClickListener { listener?.goBack() }
        view.findViewById<View>(R.id.shake_sdk_action_close).setOnClickListener { listener?.dismissShake() }
        view.findViewById<TextView>(R.id.shake_sdk_toolbar_title).setText(titleRes)
        val recyclerView = view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Readiness is reported only after the list has its layout manager and adapter.
        notifyListenerReady()
    }

    override fun onResume() {
        super.onResume()
        notifyListenerResume()
    }
}
