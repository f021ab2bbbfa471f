package payment.gateway

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.async.DispatchRunnable
import app.billing.PurchaseRecord
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzjs
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Future
import kotlin.jvm.internal.B_2
import kotlin.jvm.internal.Ref

/** PaymentGatewayPlugin
 * Bridges the payment_gateway method and event channels to Google Play Billing.
 */
class PaymentGatewayPlugin() : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware, EventChannel.StreamHandler {

    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private var methodChannel : MethodChannel? = null

    private var eventChannel: EventChannel? = null

    // Native component state
    var billingClient: PurchaseHandler? = null
    var activity: Activity? = null
    var eventSink: EventChannel.EventSink? = null
    var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    // Product type of the current purchase flow, reported as "type" in purchase events
    var productType: String = "Subscription"

    // Purchase state
    var purchaseInProgress: Boolean = false

    /**
     * Creates the purchase handler once an activity is available
     */
    fun initBillingClient() {
        if (billingClient == null) {
            activity?.let {
                billingClient = PurchaseHandler(
                    it,
                    PurchaseCallback(this),
                    PurchaseCallback(this)
                )
            }
        }
    }

    /**
     * Check if Flutter engine is attached
     */
    fun isFlutterEngineAttached(): Boolean {
        return pluginBinding?.flutterEngine?.dartExecutor?.isExecutingDart == true
    }

    /**
     * Registers the method and event channels with the messenger.
     *
     * @param flutterPluginBinding Provides access to binary messenger, context, and more.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = flutterPluginBinding
        methodChannel =
            MethodChannel(flutterPluginBinding.binaryMessenger, "payment_gateway")
        methodChannel!!.setMethodCallHandler(this)

        // Set up event channel
        eventChannel = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "payment_gateway_events"
        )
        eventChannel!!.setStreamHandler(this)

        // Initialize billing client (which will handle purchase events)
        initBillingClient()
    }

    // Flutter method invoked on the native side
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {

        // Every method, including initialization, is refused while Dart is not executing, so no
        // event or reply goes to a dead engine.
        if (!isFlutterEngineAttached()) {
            result.error("FlutterJNI Error", "Flutter engine is not attached to native.", null)
            return
        }

        // Handle method execution based on MethodCall
        when (methodCall.method) {
            // Initialize Payment Gateway
            "initializePaymentGateway" -> {
                initBillingClient()
                return
            }

            // Load Product Info
            "loadProductInfo" -> {
                val productIds = methodCall.argument<List<String>>("productIds")
                val productIdsOneTime = methodCall.argument<List<String>>("productIdsOneTime")

                // At least one list must be non-empty; null and empty are treated alike, so either
                // list alone may drive the load.
                if (!productIds.isNullOrEmpty() || !productIdsOneTime.isNullOrEmpty()) {
                    val subscriptionIds = productIds?.let { ArrayList(it) } ?: ArrayList()
                    val oneTimeIds = productIdsOneTime?.let { ArrayList(it) } ?: ArrayList()
                    val products = ArrayList<Any?>()

                    // The shared counters only work when exactly two callbacks will report; with
                    // one type, each callback answers on its own.
                    val hasBothTypes = subscriptionIds.isNotEmpty() && oneTimeIds.isNotEmpty()
                    val failureCounter = B_2(0)
                    val completedCounter = B_2(0)
                    val errorMessages = ArrayList<String>()
                    // Starts holding null; the first failing callback fills it in.
                    val firstError = Ref.ObjectRef<D3.h_2?>()

                    // Query subscription products
                    if (subscriptionIds.isNotEmpty()) {
                        // If billingClient is still null (no activity yet), nothing is queried and
                        // result is never answered.
                        billingClient?.queryProducts(
                            SubscriptionProductsCallback(
                                plugin = this,
                                result = result,
                                subscriptions = products,
                                errorMessages = errorMessages,
                                completedCounter = completedCounter,
                                failureCounter = failureCounter,
                                firstError = firstError,
                                isFinalQuery = hasBothTypes
                            ),
                            "subs",
                            subscriptionIds
                        )
                    }

                    // Query one-time products
                    if (oneTimeIds.isNotEmpty()) {
                        billingClient?.queryProducts(
                            OneTimeProductsCallback(
                                plugin = this,
                                result = result,
                                oneTimeProducts = products,
                                errorMessages = errorMessages,
                                completedCounter = completedCounter,
                                failureCounter = failureCounter,
                                firstError = firstError,
                                isFinalQuery = hasBothTypes
                            ),
                            "inapp",
                            oneTimeIds
                        )
                    }
                } else {
                    // A missing ID list is reported on the event channel, not through
                    // result.error.
                    sendPurchaseEvent(
                        plugin = this,
                        status = "failed",
                        loggerMessage = "Load Product Info: Product IDs are required to load Products",
                        error_code = "FORCE_CLOSE"
                    )
                }
                return
            }

            // Method For Purchase Product and changed its state as purchasing.
            "purchaseProduct" -> {
                val productId = methodCall.argument<String>("productId")
                val userId = methodCall.argument<String>("userId")
                // A missing productType defaults to "Subscription", and any unknown value is also
                // queried as "subs".
                val productTypeArg = methodCall.argument<String>("productType") ?: "Subscription"

                val type = when (productTypeArg) {
                    "Subscription" -> "subs"
                    "OneTimePurchase" -> "inapp"
                    else -> "subs"
                }

                // Stored before validation so even the failure event below carries the requested
                // type.
                productType = productTypeArg

                if (productId.isNullOrEmpty() || userId.isNullOrEmpty()) {
                    sendPurchaseEvent(
                        plugin = this,
                        status = "failed",
                        loggerMessage = "Purchase Product: Both Product ID & userId is required for Purchase",
                        error_code = "FORCE_CLOSE"
                    )
                    return
                }

                // Rechecked here although onMethodCall already checked at entry.
                if (!isFlutterEngineAttached()) return

                sendPurchaseEvent(
                    plugin = this,
                    status = "purchasing",
                    loggerMessage = null,
                    error_code = ""
                )

                // Cleared again by any later sendPurchaseEvent whose status is not "purchasing".
                purchaseInProgress = true

                // Handle purchase inline
                billingClient?.let { handler ->
                    val connectionManager = handler.client
                    val eventCallback = handler.callback
                    type?.let { productType ->
                        // Purchase the product
                        val billingService = connectionManager
                        if (productId.isEmpty()) {
                            PurchaseCallback.reportError(eventCallback, "Product Id is null")
                            return
                        }

                        // Recorded before the service check, so it is set even when the purchase
                        // fails with service unavailable.
                        handler.currentProductId = productId

                        if (!android.support.v4.media.session.b_2.A(productId)) {
                            if (!billingService.B()) {
                                eventCallback.onPurchaseFailed(
                                    "",
                                    "Google Payment Service Not Available",
                                    if (!billingService.B()) handler.unavailableResult else null
                                )
                                return
                            }

                            val cb = ViewModelFactory(
                                handler,
                                userId,
                                productId,
                                productType,
                                0
                            )
                            val task = D3.t_2(billingService, cb, productType)
                            val handler = if (Looper.myLooper() == null) billingService.e else Handler(
                                Looper.myLooper()!!
                            )
                            // Runs the task with a 30000 ms timeout; the runnable is the timeout
                            // path.
                            val future: Future<*>? =
                                D3.c_2.f(
                                    task, 30000L,
                                    DispatchRunnable(3, billingService, cb),
                                    handler, billingService.e()
                                )

                            // A null future means the task never started, so the callback is
                            // completed here with a synthetic result instead of waiting for one.
                            if (future == null) {
                                val billingResult = billingService.i()
                                billingService.q(
                                    9,
                                    billingResult,
                                    zzjs.MISSING_RESULT_FROM_EXECUTE_ASYNC
                                )
                                cb.a(billingResult, zzca.zzk())
                            }
                        }
                    }
                }

            }

            // Method For Restore Previous Product
            "restorePurchase" -> {
                val userId = methodCall.argument<String>("userId")

                if (userId.isNullOrEmpty()) {
                    sendPurchaseEvent(
                        plugin = this,
                        status = "failed",
                        loggerMessage = "Restore Purchase: UserId is required for Restore",
                        error_code = "FORCE_CLOSE"
                    )
                    return
                }

                // Restore purchases inline
                if (!isFlutterEngineAttached()) return

                // Only the "purchasing" restore status is sent up front; the final status comes
                // from completeRestore once both queries finish.
                sendRestoreEvent(
                    plugin = this,
                    status = "purchasing"
                )

                // Shared by both restore queries; completeRestore decides only when the completed
                // count reaches 2.
                val completedCounter = B_2(0)
                val failureCounter = B_2(0)
                val restoredPurchases = ArrayList<PurchaseRecord?>()
                val errors = ArrayList<String>()
                val firstError = Ref.ObjectRef<D3.h_2?>()
                val userCancelledCount = B_2(0)

                // Query subscriptions
                val queryType = 0
                // Both queries always run, so completeRestore always expects exactly two
                // completions, unlike loadProductInfo.
                billingClient?.restorePurchases(
                    userId,
                    "subs",
                    RestoreState(
                        purchases = restoredPurchases,
                        completedQueries = completedCounter,
                        plugin = this,
                        failedQueries = failureCounter,
                        errors = errors,
                        firstError = firstError,
                        cancelledQueries = userCancelledCount,
                        queryType = queryType
                    )
                )

                // Query one-time purchases
                billingClient?.restorePurchases(
                    userId,
                    "inapp",
                    RestoreState(
                        purchases = restoredPurchases,
                        completedQueries = completedCounter,
                        plugin = this,
                        failedQueries = failureCounter,
                        errors = errors,
                        firstError = firstError,
                        cancelledQueries = userCancelledCount,
                        queryType = 1
                    )
                )
            }

            // Responds that this method is not implemented
            else -> result.notImplemented()
        }
    }

    // Begin ActivityAware implementation

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
        // Initialize billing client now that activity is available
        initBillingClient()
    }

    /**
     * The handler is only disconnected, not cleared, so initBillingClient on reattach keeps the
     * old instance instead of building one for the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
        billingClient?.endConnection()
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
        initBillingClient()
    }

    override fun onDetachedFromActivity() {
        activity = null
        billingClient?.endConnection()
    }

    // End ActivityAware implementation

    /**
     * When Plugin Binding Detached From The Engine
     */
    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handlers stops further calls and event subscriptions reaching this detached
        // instance.
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
        billingClient?.endConnection()
        pluginBinding = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    companion object {
        /**
         * Sends a purchase status event to Flutter.
         */
        @JvmStatic
        fun sendPurchaseEvent(
            plugin: PaymentGatewayPlugin,
            status: String,
            purchase: PurchaseRecord? = null,
            loggerMessage: String? = null,
            error_code: String = "",
            error_data: D3.h_2? = null
        ) {
            // Any status other than purchasing ends the purchase flow
            if (status != "purchasing") {
                // Resets on every terminal status, including failures of loads and restores that
                // never started a purchase.
                plugin.purchaseInProgress = false
            }

            // When the engine is detached the event is dropped, but purchaseInProgress has already
            // been reset above.
            if (plugin.isFlutterEngineAttached()) {
                val payloadMap = mapOf("status" to status,
                    "purchase_action_type" to "purchase",
                    "receipt_data" to (purchase?.purchaseToken
                        ?: ""),
                    "product_id" to (purchase?.productId
                        ?: ""),
                    "price" to (purchase?.price
                        ?: ""),
                    "intro_price" to (purchase?.price
                        ?: ""),
                    "currency" to (purchase?.currency
                        ?: ""),
                    "logger_message" to (loggerMessage
                        ?: ""),
                    "type" to  plugin.productType,
                    "error_code" to  error_code)

                // Copied into a mutable map so putBillingResult can add billing fields.
                val receiptResult = HashMap<String, Any?>(payloadMap)

                // Include billing result details if available
                putBillingResult(receiptResult, error_data)
                // With no listener subscribed, eventSink is null and the event is lost.
                plugin.eventSink?.success(receiptResult)
            }
        }

        /**
         * Sends a restore status event with the restored purchase items to Flutter.
         */
        @JvmStatic
        fun sendRestoreEvent(
            plugin: PaymentGatewayPlugin,
            status: String,
            purchases: List<PurchaseRecord?>? = null,
            loggerMessage: String? = null,
            error_data: D3.h_2? = null
        ) {

            // Set purchase action type to restore
            if (plugin.isFlutterEngineAttached()) {
                // A null purchases list becomes an empty "info_items" list, never null.
                val restorePurchases = purchases?.map { purchase ->
                    mapOf(
                        "store" to purchase?.store,
                        "token" to purchase?.purchaseToken,
                        "currency" to purchase?.currency,
                        "price" to purchase?.price,
                        "product_id" to purchase?.productId,
                        "type" to purchase?.type
                    )
                } ?: emptyList()

                val restoreResult = HashMap<String, Any?>()
                restoreResult["status"] = status
                restoreResult["purchase_action_type"] = "restore"
                restoreResult["info_items"] = restorePurchases
                restoreResult["logger_message"] = loggerMessage ?: ""
                // Restore events always carry an empty error code; failures are told apart by
                // status and logger_message.
                restoreResult["error_code"] = ""

                // Include billing result details if available
                putBillingResult(restoreResult, error_data)

                plugin.eventSink?.success(restoreResult)
            }
        }

        /**
         * Finishes a product info load once both the subscription and one-time queries have reported.
         */
        @JvmStatic
        fun completeProductInfo(
            plugin: PaymentGatewayPlugin,
            result: MethodChannel.Result,
            errorMessages: ArrayList<String>,
            products: ArrayList<Any?>,
            completedCounter: B_2,
            failureCounter: B_2,
            firstError: Ref.ObjectRef<D3.h_2?>,
            hasBothTypes: Boolean
        ) {
            // Single-type loads never reach the counting below, since their callbacks answer
            // directly.
            if (hasBothTypes) {
                completedCounter.a++
                if (completedCounter.a == 2) {
                    // Only both queries failing is a failure; one failure with products from the
                    // other still succeeds with the partial list.
                    if (failureCounter.a == 2) {
                        sendPurchaseEvent(
                            plugin = plugin,
                            status = "failed",
                            purchase = null,
                            loggerMessage = "Load Product Info: ${errorMessages.joinToString("; ")}",
                            error_code = "FORCE_CLOSE",
                            error_data = firstError.element
                        )
                    } else if (products.isEmpty()) {
                        // Example: one query fails and the other finds nothing, so counts are
                        // completed 2, failed 1, products empty.
                        sendPurchaseEvent(
                            plugin = plugin,
                            status = "failed",
                            purchase = null,
                            loggerMessage = "Load Product Info: Product not found in Google Play",
                            error_code = "FORCE_CLOSE"
                        )
                    } else {
                        result.success(products)
                    }
                }
            }
        }

        /**
         * Finishes a restore once both the subscription and one-time queries have completed.
         */
        @JvmStatic
        fun completeRestore(
            completedQueries: B_2,
            restoredPurchases: ArrayList<PurchaseRecord?>,
            plugin: PaymentGatewayPlugin,
            failedQueries: B_2,
            errors: ArrayList<String>,
            firstError: Ref.ObjectRef<D3.h_2?>,
            userCancelledQueries: B_2
        ) {
            // Replies only on the second completion; a third call would increment past 2 and send
            // nothing.
            completedQueries.a++
            if (completedQueries.a == 2) {
                when {
                    // Any restored purchase wins over failures or cancellations in the other
                    // query.
                    restoredPurchases.isNotEmpty() -> {
                        sendRestoreEvent(
                            plugin = plugin,
                            status = "success",
                            purchases = restoredPurchases.toList()
                        )
                    }

                    failedQueries.a == 2 -> {
                        sendRestoreEvent(
                            plugin = plugin,
                            status = "failed",
                            purchases = null,
                            loggerMessage = "Restore: ${errors.joinToString("; ")}",
                            error_data = firstError.element
                        )
                    }

                    // Example: one cancelled and one failed gives 1 + 1 = 2, reported as
                    // cancelled, not failed.
                    userCancelledQueries.a == 2 || (userCancelledQueries.a > 0 && failedQueries.a + userCancelledQueries.a == 2) -> {
                        sendRestoreEvent(
                            plugin = plugin,
                            status = "cancelled",
                            purchases = null
                        )
                    }

                    else -> {
                        // Reached when neither query returned purchases and the failure and
                        // cancellation counts do not add up to 2, such as one query succeeding
                        // with nothing to restore.
                        sendRestoreEvent(
                            plugin = plugin,
                            status = "failed",
                            purchases = null,
                            loggerMessage = "Restore: Unexpected completion state"
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun putBillingResult(map: HashMap<String, Any?>, billingResult: D3.h_2?) {
            billingResult?.let {
                map["billing_response_code"] = it.a
                map["billing_sub_response_code"] = it.b
                // A null debug message is sent as an empty string; the response codes are passed
                // through unchanged.
                map["billing_debug_message"] = it.c ?: ""
            }
        }
    }
}
