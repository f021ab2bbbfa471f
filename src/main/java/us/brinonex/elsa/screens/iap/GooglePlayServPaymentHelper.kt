package us.brinonex.elsa.screens.iap

import android.app.Dialog
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.user.server.model.receive.purchase.InfoItem
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.PurchaseHelper
import us.brinonex.elsa.screens.utils.ScreenTransitionUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.FloatUtils
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Wraps one Play Billing client for the given screen and receives every purchase result through
 * onPurchasesUpdated. Connection starts at construction, so most public methods return early or
 * fail until setup reports OK.
 */
class GooglePlayServPaymentHelper(val activity: ScreenBase,
                                  restoreOnConnect: Boolean = true,
                                  setupListener: SetupFinishedListener? = null) :
        PurchasesUpdatedListener {

    /**
     * Secondary constructor for callers that want the default behaviour: restore on connect, no
     * setup listener.
     */
    constructor(activity: ScreenBase) : this(activity, true)

    // Google play service Billing client
    private val billingClient = BillingClient
            .newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()

    // Skus fetched based on user's country
    private var skusFetched: MutableList<SkuDetails> = mutableListOf()

    // SKU of the selected product
    private var sku: String = ""

    // Selected purchase item
    private var purchaseItem: String = ""

    // Retry count to fetch SKUs from play store
    private var skuFetchRetryCount = 0

    private var lessonId: String? = null
    private var moduleId: String? = null
    private var location: String? = null

    private var alertDialog: Dialog? = null

    interface SetupFinishedListener {
        fun onFinished()
        fun onFailure()
    }

    interface SkuFetchListener {
        fun onSuccess(skusFetched: MutableList<SkuDetails>)
        fun onFailure()
    }

    private val analyticsTracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)

    init {
        skusFetched.clear()
        // Setup Google Play service
        if (!billingClient.isReady) {
            // Connection is asynchronous; until onBillingSetupFinished returns OK, isReady is
            // false and buy, restore and price queries bail out.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        setupListener?.onFinished()
                        // When the setup for Google Play services is finished, we try restore the user purchase
                        if (restoreOnConnect) {
                            // Runs as an automatic restore, so a missing or failed restore shows
                            // no toast or dialog to the user.
                            doRestore(true)
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // Nothing reconnects here; after a disconnect, the ready checks in later calls
                    // keep failing.
                    setupListener?.onFailure()
                }
            })
        }
    }

    fun clickButtonBuy(sku: String?, currentPurchaseItem: String) {
        clickButtonBuy(sku, currentPurchaseItem, null, null, null)
    }

    /**
     * Stores lessonId, moduleId and location before any check, so openLauncher later navigates
     * with the values from the most recent buy attempt, even a rejected one.
     */
    fun clickButtonBuy(sku: String?, currentPurchaseItem: String,
                       lessonId: String? = null, moduleId: String? = null, location: String? = null) {

        this.lessonId = lessonId
        this.moduleId = moduleId
        this.location = location

        if (sku.isNullOrEmpty()) {
            // If sku invalid, show error
            AlertUtils.showToast(activity.getString(R.string.failed_to_load_purchase_items))
            return
        }

        // Product SKU and Purchase item selected by the user
        this.sku = sku
        this.purchaseItem = currentPurchaseItem

        // Unreachable in practice, because the empty check above has already returned.
        if (StringUtils.isNullOrEmpty(sku)) {
            return
        }

        // Retrieve user's organizationId
        val organizationId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""

        // Initially check if the Google Play services is available or not
        if (!billingClient.isReady) {
            // Analytics record for this early exit uses the sku and purchase item already stored
            // above.
            recordPurchaseEvent("Google Payment Service Not Available", null, AnalyticsEvent.ON_PURCHASE_FAILED)
            AlertUtils.showToast(activity.getString(R.string.failed_to_start_payment_service))
            return
        }

        // Fetch all purchases available for this user from Google Play services
        val purchaseInfo = getAllPurchaseInfo(organizationId)

        // If a purchase equals the sku user want to buy, there is a need to check with elsa server if
        // the purchases has been restored or purchased by another user from the same device.
        if (containsSku(sku, purchaseInfo?.allSkusPurchased)) {
            // A non-null infoItem means the owned subscription is bound to the current user id, so
            // the server is asked whether it is restored or already active. A null one means the
            // sku is owned under a different account on this device.
            val infoItem = purchaseInfo?.infoItem
            if (infoItem != null) {
                recordPurchaseEvent("", null,
                        AnalyticsEvent.CHECKING_SUBSCRIPTION_ON_ELSA_SEVER)
                val progressDialog = AlertUtils.getCustomProgressDialog(activity,
                        activity.getString(R.string.contacting_server))
                progressDialog.setCancelable(false)
                progressDialog.show()
                // Progress dialog is non-cancellable, so every callback must close it; each branch
                // below cancels it before showing anything else.
                PurchaseHelper.purchaseItem(infoItem, object : PurchaseHelper.PurchaseHelperCallback {
                    override fun onAlreadyPurchased() {
                        if (progressDialog.isShowing) {
                            progressDialog.cancel()
                        }
                        recordPurchaseEvent("", null,
                                AnalyticsEvent.SUBSCRIPTION_ALREADY_AVAILABLE)
                        // Display the error message "You have purchased a plan..."
                        val message = activity.getString(R.string.already_subscribed_a_plan)
                        showMessageDialog(message)
                    }

                    override fun onPurchased() {
                        if (progressDialog.isShowing) {
                            progressDialog.cancel()
                        }
                        recordPurchaseEvent("", null, AnalyticsEvent.SUBSCRIPTION_RESTORED)
                        AlertUtils.showToast(activity.getString(R.string.restoring_purchases))
                        openLauncher(true)
                    }

                    override fun onPurchaseFailed(reason: String) {
                        recordPurchaseEvent(reason, null,
                                AnalyticsEvent.SUBSCRIPTION_CHECK_CANCELLED)
                        if (progressDialog.isShowing) {
                            progressDialog.cancel()
                        }
                        // When the network is down no dialog is shown here, only the analytics
                        // event.
                        if (NetworkUtils.isNetworkAvailable(true)) {
                            // If the network works fine, then the error unknown error occurs.
                            AlertUtils.showOkDialog(activity,
                                    activity.getString(R.string.app_name),
                                    activity.getString(R.string.iap_message_error),
                                    null)
                        }
                    }
                })
            } else {
                recordPurchaseEvent("purchased already by another user from same device", null, AnalyticsEvent.ON_PURCHASE_FAILED)
                // Display the error message "You have purchased a plan..."
                val message = activity.getString(R.string.already_subscribed_a_plan)
                showMessageDialog(message)
            }
            return
        }

        // Uses the cached price details from getCountryDependantPriceDetails when present,
        // avoiding a second store query.
        val skuDetail: SkuDetails? = findSkuDetails(sku)
        if (skuDetail != null) {
            launchBillingFlow(organizationId, skuDetail, purchaseInfo)
        } else {
            val skuList = ArrayList<String>()
            skuList.add(sku)
            val params = SkuDetailsParams.newBuilder()
            // Only subscription SKUs are queried; an in-app product id returns an empty list and
            // ends in the failure toast.
            params.setType(BillingClient.SkuType.SUBS).setSkusList(skuList)
            // Query the SKU on play store
            billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                    if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                        // If able to fetch the SKUs correctly, launch the payment flow
                        launchBillingFlow(organizationId, skuDetailsList[0], purchaseInfo)
                    } else {
                        recordPurchaseEvent("Subscription Not Found On Google Play", null, AnalyticsEvent.ON_PURCHASE_FAILED)
                        AlertUtils.showToast(activity.getString(R.string.failed_to_load_purchase_items))
                    }
                }
            })
        }
    }

    /**
     * The account id set here is what getAllPurchaseInfo later matches against to tell this user's
     * purchases apart.
     */
    private fun launchBillingFlow(organizationId: String?, skuDetail: SkuDetails, purchaseInfo: PurchaseInfo?) {
        // Replace the previously purchased SKU, if any
        val oldSkuId = purchaseInfo?.oldSkuId ?: ""
        // Empty strings are passed when there is nothing to replace, so setOldSku is always
        // called.
        val oldPurchaseToken = purchaseInfo?.oldPurchaseToken ?: ""

        val builder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .setObfuscatedAccountId(organizationId ?: "")
        if (oldSkuId.isNotEmpty() && oldPurchaseToken.isNotEmpty()) {
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldPurchaseToken).build())
        }
        val billingFlowParams = builder.build()
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    fun getPrice(): String = skusFetched.firstOrNull()?.price ?: ""

    /**
     * Any subscription purchase on the store account, whatever its state or owner, counts as
     * having used the trial. Returns false, not true, when billing is not ready.
     */
    fun isFreeTrialApplicable(): Boolean {
        if (!billingClient.isReady) {
            return false
        }
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (purchaseResult != null) {
            val allPurchases = purchaseResult.purchasesList
            if (!allPurchases.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    fun onDestroy(){
        if(billingClient.isReady){
            billingClient.endConnection()
        }
    }

    /**
     * While billing is not ready, retries every 100 ms up to MAX_SKU_FETCH_COUNT times, about two
     * seconds, then reports failure. The counter is never reset, so later calls on the same
     * instance get fewer retries.
     */
    fun getCountryDependantPriceDetails(productIds: ArrayList<String>, listener: SkuFetchListener?) {
        if (!billingClient.isReady) {
            if (skuFetchRetryCount < MAX_SKU_FETCH_COUNT) {
                Handler().postDelayed({
                    skuFetchRetryCount++
                    getCountryDependantPriceDetails(productIds, listener)
                }, 100)
            } else {
                listener?.onFailure()
            }
            return
        }

        val params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(productIds).build()
        if (params != null) {
            // Results are kept in skusFetched, which later feeds findSkuDetails and the price sent
            // to the server.
            billingClient.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetail: MutableList<SkuDetails>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetail != null) {
                        skusFetched = skuDetail
                        // onSuccess returns Unit, so the elvis branch runs only when listener is
                        // null, where onFailure is a no-op too.
                        listener?.onSuccess(skuDetail) ?: listener?.onFailure()
                        return@querySkuDetailsAsync
                    }
                    // A non-OK response code notifies neither callback, leaving the listener
                    // waiting.
                    listener?.onFailure()
                }
            }
        }
    }

    // Restore the user's purchase from Google Play
    fun doRestore(autoRestore: Boolean) {

        if (!billingClient.isReady) {
            if (!autoRestore) {
                AlertUtils.showToast(activity.getString(R.string.something_went_wrong))
            }
            return
        }

        // Mode string goes only into restore analytics.
        val autoManualMode = if (autoRestore) AUTO_MODE else MANUAL_MODE

        // Retrieve the user cognito Id
        val cognitoId = GlobalContext.get<Preference>(GlobalContext.PREFS)?.userProfile?.userId ?: ""

        // Fetch all purchases available for this user from Google Play services
        val purchaseInfo = getAllPurchaseInfo(cognitoId)
        val infoItem = purchaseInfo?.infoItem
        if (infoItem != null) {
            val sku = infoItem.sku
            val orderId = purchaseInfo?.orderId
            // Skips the restore when the active subscription already matches the store sku; a
            // manual restore then just moves to the home screen.
            if (!StringUtils.equals(SubscriptionUtils.getCurrentSubscription()?.subscription, sku)) {
                if (autoRestore) {
                    // Automatic restore
                    recordRestoreEvent(AnalyticsEvent.AUTO_RESTORE_START, autoManualMode, sku, orderId)
                }
                val infoItemList = ArrayList<InfoItem>()
                infoItemList.add(infoItem)
                // Try restoring the purchase. If failed, show error depending on whether the restore
                // is initiated manually or not.
                RestorePurchaseUtils(activity, infoItemList, object : RestorePurchaseUtils.PostPurchaseCallBack {
                    override fun onSuccess() {
                        // Restore finishes asynchronously; if the screen has closed meanwhile,
                        // nothing is shown or navigated and the success event is not recorded.
                        if (activity.isActivityClosed) {
                            return
                        }

                        AlertUtils.showToast(activity.getString(R.string.restored_your_purchase_success))
                        recordRestoreEvent(AnalyticsEvent.ON_RESTORE_FINISHED, autoManualMode, sku, orderId)
                        openLauncher(true)
                    }

                    override fun onFailure() {
                        // If failed to restore and the restore is initiated manually, display error dialog
                        if (!autoRestore) {
                            AlertUtils.showOkDialog(activity,
                                    activity.getString(R.string.app_name),
                                    activity.getString(R.string.iap_message_error),
                                    null)
                        }
                        recordRestoreEvent(AnalyticsEvent.ON_RESTORE_FAILED, autoManualMode, sku, orderId)
                    }
                }).start()
            } else if (!autoRestore) {
                openLauncher(isUpgradedToPro = false)
            }
        } else if (!autoRestore) {
            openLauncher(isUpgradedToPro = false)
        }
    }

    // Collect all purchased SKUs and the first purchase made by the given user. The "InfoItem" is null if the user has none
    fun getAllPurchaseInfo(userId: String?): PurchaseInfo? {

        if (!billingClient.isReady) {
            return null
        }

        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS) ?: return null
        if (purchaseResult.purchasesList.isNullOrEmpty()) {
            return null
        }

        var infoItem: InfoItem? = null
        var productId = ""
        var purchaseToken = ""
        var orderId = ""
        val allSkusPurchased = ArrayList<String>()
        for (purchase in purchaseResult.purchasesList ?: emptyList()) {
            val sku = purchase.skus.firstOrNull()
            if (sku.isNullOrEmpty()) continue
            // Pending purchases are skipped, so they neither block a new buy nor count as owned.
            if (!(purchase.purchaseState == Purchase.PurchaseState.PURCHASED ||
                            purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE)) {
                continue
            }

            // Keep the first purchase made by this user
            if (infoItem == null) {
                // Matches on the legacy developer payload or the account id set at checkout, so
                // purchases made either way are found.
                if (StringUtils.equals(purchase.developerPayload, userId)
                        || StringUtils.equals(purchase.accountIdentifiers?.obfuscatedAccountId, userId)) {
                    productId = sku
                    purchaseToken = purchase.purchaseToken
                    orderId = purchase.orderId
                    val priceInfo = findPriceInfo(productId)
                    infoItem = InfoItem(productId, PaymentMode.GOOGLE_PLAY.storeValue, purchaseToken, priceInfo?.currency, priceInfo?.price)
                }
            }

            // Add sku to purchased list.
            allSkusPurchased.add(sku)
        }

        return PurchaseInfo(allSkusPurchased, productId, purchaseToken, orderId, infoItem)
    }

    private fun findSkuDetails(sku: String?): SkuDetails? {
        if (sku.isNullOrEmpty() || skusFetched.isNullOrEmpty()) return null
        skusFetched.forEach { skuDetails ->
            if (StringUtils.equals(skuDetails.sku, sku)) {
                return skuDetails
            }
        }

        return null
    }

    private fun containsSku(sku: String?, list: List<String>?): Boolean {
        if (sku.isNullOrEmpty() || list.isNullOrEmpty()) {
            return false
        }

        for (purchaseSku in list) {
            if (StringUtils.equals(purchaseSku, sku)) {
                return true
            }
        }

        return false
    }

    private fun recordRestoreEvent(event: AnalyticsEvent, mode: String?,
                                   item: String?, orderId: String?) {

        // Send analytics
        analyticsTracker?.let {
            val params = HashMap<String, String>()
            if (!item.isNullOrEmpty()) {
                params["SKU"] = item
            }
            if (!mode.isNullOrEmpty()) {
                params["Mode"] = mode
            }
            if (!orderId.isNullOrEmpty()) {
                params["Order Id"] = orderId
            }
            analyticsTracker.recordEventWithParams(event, params)
        }
    }

    /**
     * Only the first purchase of a successful update is sent to the server; the rest in the list
     * are ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        var purchaseErrorMessage: String? = billingResult.debugMessage
        if (responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            recordPurchaseEvent("", purchases[0], AnalyticsEvent.ON_PURCHASE_SUCCESSFUL)
            sendPurchaseToServer(purchases[0])
            return
        } else { // Handle failed result
            // Replaces the store's debug message with a readable reason for the three common
            // codes; other codes keep the debug message.
            when (responseCode) {
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    purchaseErrorMessage = "User canceled the purchase"
                }
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    purchaseErrorMessage = "Developer error. It means that Google Play does not recognize the configuration. " +
                            "The SKU product ID must match and the APK you are using must be signed with release keys."
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    purchaseErrorMessage = "User already owns this item"
                }
            }

            // Send error data to analytics
            recordPurchaseEvent("Error Code: $responseCode. $purchaseErrorMessage", purchases?.firstOrNull(), AnalyticsEvent.ON_PURCHASE_FAILED)
        }
    }

    private fun sendPurchaseToServer(purchase: Purchase?) {
        if (purchase != null) {
            // Send analytics
            recordPurchaseEvent("", purchase, AnalyticsEvent.SENDING_PURCHASE_SUCCESS_REQUEST_TO_SERVER)
            val item = purchase.skus.firstOrNull()

            // price from the country dependant skus fetched
            val priceInfo = findPriceInfo(item)

            val infoItem = InfoItem(item, PaymentMode.GOOGLE_PLAY.storeValue,
                    purchase.purchaseToken, if (priceInfo?.currency.isNullOrEmpty()) null else priceInfo?.currency, priceInfo?.price)
            // send to server
            val progressDialog = AlertUtils.getCustomProgressDialog(activity,
                    activity.resources.getString(R.string.contacting_server))
            progressDialog.setCancelable(false)
            progressDialog.show()
            PurchaseHelper.purchaseItem(infoItem, object : PurchaseHelper.PurchaseHelperCallback {
                // Already purchased is treated as success here, since the server confirms the user
                // has the subscription.
                override fun onAlreadyPurchased() {
                    if (progressDialog.isShowing) {
                        progressDialog.cancel()
                    }
                    recordPurchaseEvent("", purchase, AnalyticsEvent.SERVER_ACCEPTED_PURCHASE_REQUEST)
                    openLauncher(isUpgradedToPro = true)
                }

                override fun onPurchased() {
                    if (progressDialog.isShowing) {
                        progressDialog.cancel()
                    }
                    recordPurchaseEvent("", purchase, AnalyticsEvent.SERVER_ACCEPTED_PURCHASE_REQUEST)
                    openLauncher(isUpgradedToPro = true)
                }

                override fun onPurchaseFailed(reason: String) {
                    if (progressDialog.isShowing) {
                        progressDialog.cancel()
                    }
                    recordPurchaseEvent(reason, purchase, AnalyticsEvent.ON_PURCHASE_FAILED)
                    // If the server rejected the purchase, display the error dialog
                    AlertUtils.showOkDialog(activity,
                            activity.getString(R.string.app_name),
                            activity.getString(R.string.iap_message_error),
                            null)
                }
            })
        } else {
            recordPurchaseEvent("Item Not Available", purchase, AnalyticsEvent.ON_PURCHASE_FAILED)
        }
    }

    private fun findPriceInfo(item: String?): PriceInfo? {
        if (item.isNullOrEmpty()) {
            return null
        }

        if (!skusFetched.isNullOrEmpty()) {
            skusFetched.forEach { skusFetched ->
                if (StringUtils.equals(skusFetched.sku, item)) {
                    val currency = skusFetched.priceCurrencyCode
                    // When an introductory price exists that amount is sent instead of the regular
                    // price; amounts are in micros, so 4990000 becomes 4.99.
                    val trialPrice = if (skusFetched.introductoryPrice.isNullOrEmpty()) {
                        skusFetched.priceAmountMicros
                    } else {
                        skusFetched.introductoryPriceAmountMicros
                    }
                    val price = FloatUtils.getFloatFromMicros(trialPrice.toString())
                    // A sku with no currency or an unparseable price yields null, and InfoItem is
                    // sent without price data.
                    if (price != null && !currency.isNullOrEmpty()) {
                        return PriceInfo(currency, price)
                    }
                }
            }
        }

        return null
    }


    // Function to record all events related to purchase related transaction. This would help to trace the errors
    // (if any) during the purchase.
    private fun recordPurchaseEvent(reason: String?, purchase: Purchase?, event: AnalyticsEvent) {
        analyticsTracker?.let {
            val params = HashMap<String, String>()
            // Records every event under the sku and item from the last buy attempt, which may be
            // stale for restore-triggered events.
            params["Payment Mode"] = PaymentMode.GOOGLE_PLAY.toString()
            if (!StringUtils.isNullOrEmpty(purchaseItem)) {
                params["Purchase Item"] = purchaseItem
            }
            if (!StringUtils.isNullOrEmpty(sku)) {
                params["SKU"] = sku
            }
            if (!reason.isNullOrEmpty()) {
                params["Reason"] = reason
            }
            if (purchase != null && !purchase.orderId.isNullOrEmpty()) {
                params["Order Id"] = purchase.orderId
            }
            analyticsTracker.recordEventWithParams(event, params)
        }
    }

    // Upgrade the contents and move to the home screen
    fun openLauncher(isUpgradedToPro: Boolean) {
        ScreenTransitionUtils.upgradeContentsAndMoveToHomeScreen(activity, isUpgradedToPro, lessonId, moduleId, location)
    }

    private fun showMessageDialog(message: String) {
        // Dismisses any previous dialog first, so at most one message dialog is tracked and shown.
        if (alertDialog != null) {
            alertDialog?.dismiss()
            alertDialog = null
        }

        val builder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton("Close") { dialog, which ->
            alertDialog?.cancel()
        }

        alertDialog = builder.create()
        if (alertDialog != null && !alertDialog!!.isShowing) {
            alertDialog?.show()
        }
    }

    /**
     * oldSkuId and oldPurchaseToken come from the user's matching purchase and are used to replace
     * it on a new buy.
     */
    data class PurchaseInfo(
            val allSkusPurchased: List<String>,
            val oldSkuId: String?,
            val oldPurchaseToken: String?,
            val orderId: String?,
            val infoItem: InfoItem?
    )

    companion object {
        const val AUTO_MODE = "Auto"
        const val MANUAL_MODE = "Manual"
        const val MAX_SKU_FETCH_COUNT = 20
    }
}
