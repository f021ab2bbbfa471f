package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.syvinor.shake.R
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

internal abstract class ThemedFragment(
    layoutId: Int,
    val themeLoader: ShakeThemeLoader? = ServiceLocator.getShakeThemeLoader()
) : Fragment(layoutId) {

    var listener: ShakeScreenListener? = null
        private set

    private fun applyRootBackground() {
        val root = view?.findViewById<View?>(R.id.shake_sdk_fragment_root)
        // With no theme loader the color is 0, a fully transparent background.
        root?.setBackgroundColor(themeLoader?.backgroundColor ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The listener is resolved before super.onViewCreated so subclass code running there can
        // already notify it; null if the activity does not implement ShakeScreenListener.
        listener = activity as? ShakeScreenListener
        super.onViewCreated(view, savedInstanceState)
        applyRootBackground()
    }

    /**
     * Both notify methods do nothing until onViewCreated has found a listener.
     */
    fun notifyListenerReady() {
        listener?.onScreenReady()
    }

    fun notifyListenerResume() {
        listener?.onScreenResumed()
    }

    /** The screens' steps out: back one screen, or close Shake. */
    fun cancelScreen() {
        listener?.goBack()
    }

    fun dismissScreen() {
        listener?.dismissShake()
    }

    fun closeScreen() = cancelScreen()
}
