/*
 * Wraps a Play Billing client built for the given screen and serves three requests: the product
 * list, a new purchase and a search for owned purchases. Every request goes through whenReady,
 * which connects on first need and queues requests until the connection settles. Results are moved
 * to the UI thread before callbacks run. A purchase found paid goes to sendToServer, which reports
 * it to the user server through PurchaseHelper and only then tells the callback.
 */
package purchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.PurchaseHelper
import us.brinonex.elsa.screens.iap.PaymentMode
import us.brinonex.elsa.utils.AlertUtils

/**
 * One-time store purchases (books and their units) for one screen: lists the products, buys one
 * and restores those the user owns. A purchase counts only once the store reports it paid and the
 * server has accepted it.
 */
class PurchaseManager(
    private val activity: ScreenBase,
    private val enableConsumableStore: Boolean? = false,
    private val isBookPurchase: Boolean = false
) : PurchasesUpdatedListener {

    interface ProductsCallback {
        fun onProductsFetched(productsFetched: List<ProductDetails>)
        fun onProductsFetchError(error: String?)
    }

    /**
     * A paid and accepted purchase calls onPurchaseSuccess; anything else onPurchaseFinished(false).
     * The bundle paywall names them onRetry (its billing setup is retried) and onResult.
     */
    interface PurchaseCallback {
        /**
         * Each default forwards to the bundle paywall's name, so an implementer overrides either
         * pair; one that overrides neither gets no-ops.
         */
        fun onPurchaseSuccess() = onRetry()
        fun onPurchaseFinished(success: Boolean) = onResult(success)
        fun onRetry() {}
        fun onResult(hasPurchase: Boolean) {}
    }

    /**
     * Purchases still pending are not in the PURCHASED state, so onPurchasesUpdated and
     * checkPurchase treat them as absent.
     */
    private val billingClient = BillingClient
        .newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    private val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
    /**
     * Requests waiting for the connection. Each is called once, with whether the store became
     * ready.
     */
    private val pendingRequests = mutableListOf<(Boolean) -> Unit>()
    /**
     * True while a startConnection is outstanding, so a second request joins the queue instead of
     * starting another connection.
     */
    private var connecting = false
    /**
     * The last product list fetched successfully. purchase, checkPurchase and sendToServer look
     * SKUs up here, so before any fetch they find none.
     */
    private var products: List<ProductDetails> = emptyList()
    /**
     * Set only once a billing flow is launched and cleared at the first purchase update, so each
     * flow reaches its callback at most once.
     */
    private var purchaseCallback: PurchaseCallback? = null
    /**
     * Analytics parameters of the latest purchase or check. record copies them into every event,
     * so a later call replaces those of an earlier one.
     */
    private var purchaseParams: Map<String, Any?> = emptyMap()

    /** Runs the request once the store is connected, or with false when it cannot connect. */
    private fun whenReady(request: (Boolean) -> Unit) {
        if (billingClient.isReady) {
            request(true)
            return
        }
        // A request that arrives while a connection is being made is only queued; the running
        // attempt will call it.
        pendingRequests.add(request)
        if (connecting) return
        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                connecting = false
                // Any code other than OK hands every queued request false.
                val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                runPending(ok)
            }

            override fun onBillingServiceDisconnected() {
                connecting = false
                runPending(false)
            }
        })
    }

    private fun runPending(ready: Boolean) {
        // The queue is copied and emptied before the requests run, so each queued request runs
        // once even if one of them queues another.
        val requests = ArrayList(pendingRequests)
        pendingRequests.clear()
        activity.runOnUiThread { requests.forEach { it(ready) } }
    }

    fun fetchProducts(productIds: List<String>, callback: ProductsCallback) {
        whenReady { ready ->
            if (!ready) {
                callback.onProductsFetchError(activity.getString(R.string.failed_to_start_payment_service))
                return@whenReady
            }
            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(productIds.distinct())
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                activity.runOnUiThread {
                    // An empty or missing list counts as an error even when the code is OK, and
                    // then the stored products stay as they were.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                        products = skuDetailsList.map { ProductDetails(it) }
                        callback.onProductsFetched(products)
                    } else {
                        callback.onProductsFetchError(billingResult.debugMessage)
                    }
                }
            }
        }
    }

    fun purchase(
        sku: String, itemName: String, source: String?, publisherId: String?, topicId: String?,
        moduleId: String?, categoryIds: List<String>?, callback: PurchaseCallback
    ) {
        // Set before the readiness check, so any event recorded later in this flow carries these
        // values.
        purchaseParams = mapOf(
            "Item" to itemName, "Location" to source, "Publisher Id" to publisherId, "Topic Id" to topicId,
            "Module Id" to moduleId, "Category Ids" to categoryIds?.joinToString(","), "Sku" to sku,
            "Book Purchase" to isBookPurchase
        )
        // Looked up before the connection settles, in the list from the last successful fetch. An
        // unknown SKU fails with the load-items message.
        val product = products.firstOrNull { it.getSku() == sku }
        whenReady { ready ->
            if (!ready || product == null) {
                AlertUtils.showToast(activity.getString(if (!ready) R.string.failed_to_start_payment_service else R.string.failed_to_load_purchase_items))
                callback.onPurchaseFinished(false)
                return@whenReady
            }
            // Stored only when the flow really launches; the failure paths above report through
            // the callback directly.
            purchaseCallback = callback
            val userId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product.getSkuDetails())
                .setObfuscatedAccountId(userId)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val callback = purchaseCallback ?: return
        // Cleared before the result is handled, so a second update for the same flow, or one that
        // comes with no flow, is ignored.
        purchaseCallback = null
        // Only the first purchase in the PURCHASED state counts; a pending one leaves this null
        // and the flow fails.
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        activity.runOnUiThread {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
                sendToServer(purchase, AnalyticsEvent.ON_PURCHASE_SUCCESSFUL, AnalyticsEvent.ON_PURCHASE_FAILED, callback)
            } else {
                record(AnalyticsEvent.ON_PURCHASE_FAILED, "Error Code: ${billingResult.responseCode}")
                callback.onPurchaseFinished(false)
            }
        }
    }

    /** Restores the user's own paid purchases of the products this screen lists. */
    fun restorePurchase(source: String?, publisherId: String?, topicId: String?, moduleId: String?, callback: PurchaseCallback) {
        checkPurchase(source, publisherId, topicId, moduleId, callback, null, true)
    }

    /**
     * Looks for a paid purchase of the user's among the listed products and the given bundles. In
     * restore mode a found purchase is sent to the server and counts once accepted; otherwise the
     * callback only hears whether one was found.
     */
    fun checkPurchase(
        source: String?, publisherId: String?, topicId: String?, moduleId: String?, callback: PurchaseCallback,
        bundleIds: List<String>?, restoreMode: Boolean
    ) {
        purchaseParams = mapOf("Location" to source, "Publisher Id" to publisherId, "Topic Id" to topicId, "Module Id" to moduleId)
        whenReady { ready ->
            if (!ready) {
                callback.onPurchaseFinished(false)
                return@whenReady
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases ->
                val userId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""
                // Bundle ids widen the match beyond the listed products. restorePurchase passes
                // none, so it looks only at listed products.
                val skus = products.map { it.getSku() } + (bundleIds ?: emptyList())
                // The first purchase that is paid, tagged with this user and holds a matching SKU
                // wins; the others are ignored.
                val owned = purchases.firstOrNull { purchase ->
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                            purchase.accountIdentifiers?.obfuscatedAccountId == userId &&
                            purchase.skus.any { it in skus }
                }
                activity.runOnUiThread {
                    if (owned != null && restoreMode) {
                        sendToServer(owned, AnalyticsEvent.ON_RESTORE_FINISHED, AnalyticsEvent.ON_RESTORE_FAILED, callback)
                    } else {
                        if (owned == null && restoreMode) {
                            record(AnalyticsEvent.ON_RESTORE_FAILED, "Nothing to restore")
                        }
                        callback.onPurchaseFinished(owned != null)
                    }
                }
            }
        }
    }

    private fun sendToServer(purchase: Purchase, success: AnalyticsEvent, failure: AnalyticsEvent, callback: PurchaseCallback) {
        // Only the first SKU of the purchase is reported. Its currency and price come from the
        // stored products and are both null when the SKU is not listed.
        val sku = purchase.skus.firstOrNull()
        val product = products.firstOrNull { it.getSku() == sku }
        val infoItem = InfoItem(
            sku, PaymentMode.GOOGLE_PLAY.storeValue, purchase.purchaseToken, product?.getCurrencyCode(),
            product?.let { it.getPriceAmountMicros() / 1_000_000f }
        )
        val progressDialog = AlertUtils.getCustomProgressDialog(activity, activity.getString(R.string.contacting_server))
        // The dialog cannot be cancelled, so the user waits for the server's answer.
        progressDialog.setCancelable(false)
        progressDialog.show()
        PurchaseHelper.purchaseItem(infoItem, object : PurchaseHelper.PurchaseHelperCallback {
            override fun onPurchased() = accepted()

            // A purchase the server already holds counts as accepted, so restoring twice still
            // succeeds.
            override fun onAlreadyPurchased() = accepted()

            private fun accepted() {
                if (progressDialog.isShowing) progressDialog.cancel()
                record(success, null)
                // Consuming the accepted purchase lets the same product be bought again. The
                // result of the consume is not checked.
                if (enableConsumableStore == true) {
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
                }
                callback.onPurchaseSuccess()
            }

            override fun onPurchaseFailed(reason: String) {
                if (progressDialog.isShowing) progressDialog.cancel()
                record(failure, reason)
                AlertUtils.showOkDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.iap_message_error), null)
                callback.onPurchaseFinished(false)
            }
        })
    }

    private fun record(event: AnalyticsEvent, reason: String?) {
        // A copy, so the Reason of one event never lands in purchaseParams.
        val params = HashMap<String, Any?>(purchaseParams)
        if (reason != null) params["Reason"] = reason
        analyticsTracker?.recordEventWithParams(event, params)
    }

    fun release() {
        // The callback and the queue are cleared first, so store answers that arrive late reach no
        // callback. The connection is ended only when it is up.
        purchaseCallback = null
        pendingRequests.clear()
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }
}
