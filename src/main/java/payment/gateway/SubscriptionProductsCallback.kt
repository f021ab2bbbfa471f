package payment.gateway

import app.billing.PendingPurchase
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.B_2
import kotlin.jvm.internal.Ref
import products.Logger2

/**
 * Callback for subscription product queries
 */
class SubscriptionProductsCallback(
    val plugin: PaymentGatewayPlugin,
    val result: MethodChannel.Result,
    val subscriptions: ArrayList<Any?>,
    val errorMessages: ArrayList<String>,
    val completedCounter: B_2,
    val failureCounter: B_2,
    val firstError: Ref.ObjectRef<D3.h_2?>,
    val isFinalQuery: Boolean
) : ProductsCallback {
    override fun onProductsFetched(productsFetched: List<PendingPurchase>) {
        for (subscription in productsFetched) {
            val productMap = Logger2.toProductMap(subscription, "Subscription")
            subscriptions.add(productMap)
        }
        // When both product types were queried, this callback's own list goes to
        // completeProductInfo, which replies only after the second query reports.
        if (isFinalQuery) {
            PaymentGatewayPlugin.Companion.completeProductInfo(plugin, result, errorMessages, subscriptions, completedCounter, failureCounter, firstError, isFinalQuery)
        } else if (subscriptions.isEmpty()) {
            PaymentGatewayPlugin.Companion.sendPurchaseEvent(
                plugin,
                "failed",
                loggerMessage = "Load Product Info: Product not found in Google Play",
                error_code = "FORCE_CLOSE"
            )
        } else {
            result.success(subscriptions)
        }
    }

    /**
     * Failures are counted only when both types were queried, so completeProductInfo can tell
     * "both failed" (count 2) from a partial failure.
     */
    override fun onQueryFailed(str: String?, billingResult: D3.h_2?) {
        if (isFinalQuery) {
            failureCounter.a++
            if (str != null) {
                errorMessages.add("Subscription products: $str")
            }
            val objectRef = firstError
            // Keeps the billing result of whichever query failed first; later failures only add
            // their message.
            if (objectRef.element == null) {
                objectRef.element = billingResult
            }
            PaymentGatewayPlugin.Companion.completeProductInfo(plugin, result, errorMessages, subscriptions, completedCounter, failureCounter, firstError, isFinalQuery)
        } else {
            PaymentGatewayPlugin.Companion.sendPurchaseEvent(
                plugin,
                "failed",
                loggerMessage = "Load Product Info: $str",
                error_code = "FORCE_CLOSE",
                error_data = billingResult
            )
        }
    }
}
