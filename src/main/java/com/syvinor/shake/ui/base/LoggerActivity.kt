/*
 * Base activity that inflates the given layout and logs creation and destruction.
 */
package com.syvinor.shake.ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.syvinor.shake.internal.DebugModeLogger

/**
 * Base of the SDK's activities: logs when each is created and destroyed.
 */
open class LoggerActivity(@LayoutRes layoutId: Int) : AppCompatActivity(layoutId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // javaClass is the runtime class, so each subclass logs its own simple name rather than
        // LoggerActivity.
        DebugModeLogger.debug("${javaClass.simpleName} created")
    }

    override fun onDestroy() {
        DebugModeLogger.debug("${javaClass.simpleName} destroyed")
        super.onDestroy()
    }
}
