package app.messaging.iam

import android.content.Context
import android.util.Log

import com.braze.brazeplugin.BrazePlugin
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.listeners.DefaultInAppMessageManagerListener

import io.flutter.plugin.common.MethodChannel

/**
 * Intercepts Braze IAM clicks before the SDK can navigate internally.
 *
 * Flow:
 *   1. Braze calls onInAppMessageButtonClicked / onInAppMessageClicked
 *   2. We send the URI to Flutter via MethodChannel "brazeDeepLinkChannel"
 *   3. We dismiss the current IAM
 *   4. Return true → SDK does not navigate
 *
 * Without a URI the click is left to the SDK.
 */
class InAppMessageClickHandler(
    val appContext: Context,
    binaryMessenger: io.flutter.plugin.common.BinaryMessenger,
) : DefaultInAppMessageManagerListener() {

    /**
     * Flutter side must listen on this exact channel name and handle "receivedBrazeDeepLink" with
     * a String argument.
     */
    val deepLinkChannel = MethodChannel(binaryMessenger, "brazeDeepLinkChannel")

    /**
     * Called before an IAM is displayed.
     * Discards IAMs while the suppression timestamp stored in the Flutter
     * shared preferences lies in the future.
     */
    override fun beforeInAppMessageDisplayed(
        inAppMessage: com.braze.models.inappmessage.IInAppMessage
    ): com.braze.ui.inappmessage.InAppMessageOperation {
        val prefs = appContext.getSharedPreferences(
            "FlutterSharedPreferences", Context.MODE_PRIVATE
        )
        // The Dart shared_preferences plugin stores keys with a "flutter." prefix in this file, so
        // Dart writes this value as "iam_suppress_until_ms".
        val suppressUntil = prefs.getLong("flutter.iam_suppress_until_ms", 0L)
        // Strict comparison in milliseconds since the epoch: the window closes at the stored
        // instant. A missing key reads as 0, so suppression is off by default.
        if (System.currentTimeMillis() < suppressUntil) {
            Log.d("BrazeIamClickHandler", "IAM discarded — deeplink/PN suppression window active")
            // DISCARD drops the message without showing it and returns before the plugin is
            // notified, so Flutter never sees a suppressed IAM.
            return com.braze.ui.inappmessage.InAppMessageOperation.DISCARD
        }
        super.beforeInAppMessageDisplayed(inAppMessage)
        // Hand the in-app message to the Braze Flutter plugin.
        BrazePlugin.processInAppMessage(inAppMessage)
        return com.braze.ui.inappmessage.InAppMessageOperation.DISPLAY_NOW
    }

    override fun onInAppMessageButtonClicked(
        inAppMessage: IInAppMessage,
        button: MessageButton
    ): Boolean {
        // A null URI returns false so the SDK applies the button's own click action.
        val uri = button.uri ?: run {
            Log.d("BrazeIamClickHandler", "IAM button clicked — no URI, letting SDK handle")
            return false
        }
        val deepLink = uri.toString()
        Log.d("BrazeIamClickHandler", "IAM button '${button.text}' clicked — forwarding to Flutter: $deepLink")
        deepLinkChannel.invokeMethod("receivedBrazeDeepLink", deepLink)
        // Hide the message ourselves, since returning true stops the SDK from closing it as part
        // of its click handling.
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
        return true
    }

    override fun onInAppMessageClicked(inAppMessage: IInAppMessage): Boolean {
        val uri = inAppMessage.uri ?: run {
            Log.d("BrazeIamClickHandler", "IAM body clicked — no URI, letting SDK handle")
            return false
        }
        val deepLink = uri.toString()
        Log.d("BrazeIamClickHandler", "IAM body clicked — forwarding to Flutter: $deepLink")
        deepLinkChannel.invokeMethod("receivedBrazeDeepLink", deepLink)
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
        return true
    }
}
