package us.brinonex.elsa.screens.oxford.activity

import kj.DialogUtils

/**
 * Positive retries the download on the existing helper without rebuilding it. Negative closes the
 * paywall and logs the close event.
 */
class RetryCallback(private val activity: PearsonPayWallActivity) : DialogUtils.ConfirmCallback {
    override fun onPositive() {
        PearsonPayWallActivity.startDownloadStatic(this@RetryCallback.activity)
    }

    override fun onNegative() {
        PearsonPayWallActivity.finishPaywall(this@RetryCallback.activity)
    }
}
