package com.syvinor.shake.ui

import android.app.Activity
import android.os.Bundle

import com.syvinor.shake.internal.ChatNotificationTapHandler
import com.syvinor.shake.internal.ServiceLocator

/**
 * Entry point for a tapped chat notification; the intent that started it is forwarded to the tap
 * handler, and nothing else happens when the locator yields no handler. It then finishes, so no
 * empty screen stays behind.
 */
class ChatLauncherActivity : Activity() {

    private val chatLaunchHandler: ChatNotificationTapHandler? =
        ServiceLocator.chatNotificationTapHandler()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = ChatNotificationTapHandler.Params(intent)
        chatLaunchHandler?.execute(params)
        finish()
    }
}
