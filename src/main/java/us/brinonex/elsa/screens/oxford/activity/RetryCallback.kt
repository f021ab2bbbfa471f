package us.brinonex.elsa.screens.oxford.activity

import us.brinonex.elsa.utils.AlertUtils

/**
 * Positive retries the download on the existing helper without rebuilding it. Negative closes the
 * paywall and logs the close event.
 */
class RetryCallback(private val activity: PearsonPayWallActivity) : AlertUtils.DialogListener {
    override fun onPositiveClick() {
        PearsonPayWallActivity.startDownloadStatic(this@RetryCallback.activity)
    }

    override fun onNegativeClick() {
        PearsonPayWallActivity.finishPaywall(this@RetryCallback.activity)
    }
}
