/*
 * Receives the SDK's global configuration change hooks and acts only on a whole-configuration
 * change, passing it to the shake prompt controller so the prompt can reread its settings.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.ShakeGlobalReportConfiguration

/**
 * The SDK's one global configuration. The changes are read where they are used, so no hook has
 * more to pass on.
 */
internal class GlobalReportConfig : ShakeGlobalReportConfiguration() {
    override fun onScreenRecordingConfigurationChanged() {
    }

    override fun onConsoleLogsEnabledChanged(isEnabled: Boolean) {
    }

    override fun onShakeThresholdConfigurationChanged(threshold: Int) {
    }

    override fun onGlobalConfigurationChanged() {
        // Nothing happens when ServiceLocator has no prompt controller yet.
        ServiceLocator.getShakePromptController()?.onConfigurationChanged()
    }
}
